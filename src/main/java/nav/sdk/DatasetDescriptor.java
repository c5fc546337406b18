/*
 * Holds four string fields read once from a DataNode through ParamUtil.getStringOrEmpty under the
 * keys id, type, dataset-id and version. The constructor is package-private, so only same-package
 * code builds instances, and the getters return the stored values unchanged.
 */
package nav.sdk;

public final class DatasetDescriptor {
    private String identifier;
    private String type;
    private String datasetId;
    private String version;

    DatasetDescriptor(DataNode dataNode) {
        this.identifier = ParamUtil.getStringOrEmpty(dataNode, "id");
        ParamUtil.getStringOrEmpty(dataNode, "portrait-id");
        this.type = ParamUtil.getStringOrEmpty(dataNode, "type");
        this.datasetId = ParamUtil.getStringOrEmpty(dataNode, "dataset-id");
        this.version = ParamUtil.getStringOrEmpty(dataNode, "version");
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getType() {
        return this.type;
    }

    public final String getDatasetId() {
        return this.datasetId;
    }

    public final String getVersion() {
        return this.version;
    }
}
