/*
 * Unchecked exception for template errors, with convenience constructors whose messages name a
 * malformed request key or a node reported as missing its template.
 */
package nav.sdk;

class TemplateException extends RuntimeException {

	public TemplateException(String message) {
		super(message);
	}

	public TemplateException(RequestKey name) {
		this("malformed template " + name.name);
	}

	public TemplateException(DataNode messageTemplate) {
		this("missing template for " + messageTemplate.getName());
	}
}
