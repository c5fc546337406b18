/*
 * Request for the "maptile-source" command that gathers map tile sources for a MapSourceLoader,
 * which serves as both the transaction listener and the sink for sources. While the body is
 * written it may add screen size, resolution, language and a map-type flag. It then hands the sink
 * any base map, traffic, route, satellite and hybrid sources that SourceRegistry already holds.
 * The reply is walked source by source and template by template, and each "url-args-template"
 * becomes one TileLayer2 sent to the sink. Each lifecycle callback runs the base class first, then
 * the loader.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;

public final class MapTileSourceRequest extends BaseRequest
{

    /**
     * Sources missing from the registry come back null and are skipped.
     */
    private void  addTile( TileLayer2 inputValue )
    {

        if (null != inputValue)
        {
            tilesSink.onSourceReady( inputValue );
        }
    }

    private TransactionListener delegate;

    private MapSourceLoader tilesSink;


    public MapTileSourceRequest(  MapSourceLoader dest )
    {

        delegate = dest;
        tilesSink = dest;
    }


    @Override
    protected final String getCommandName(  )
    {
        return "maptile-source";
    }



    @Override
    public final void writeRequest( XmlElement body )
    {

        if (FeatureFlags.qaLogging)
        {
            ConfigWriter.write(  );
        }

        // Feature 23 gates all the screen, language and map-type fields; without it, the body gets
        // none of them.
        if (AppConfig.getInstance(  ).isFeatureEnabled( 23 ))
        {
            MapProjection.putLittleEndianLong(  body, "screen-width", AppConfig.getInstance(  ).getIntSetting( 28 ) );
            MapProjection.putLittleEndianLong(  body, "screen-height", AppConfig.getInstance(  ).getIntSetting( 29 ) );
            MapProjection.putLittleEndianLong(  body, "screen-resolution", AppConfig.getInstance(  ).getIntSetting( 30 ) );
            String language = "en-US";
            PreferenceStore settings = AppConfig.getInstance(  ).getSettings(  );
            if (null != settings)
            {
                // "en-US" stays only when there is no settings store; otherwise setting 31
                // supplies the language.
                language = settings.getString( 31 );
            }
            body.putString( "language", language );
            String element = "want-extended-maps";
            // Feature 38 swaps the flag element from "want-extended-maps" to "want-shared-maps",
            // and it also makes "tile-store-template" mandatory in onResult.
            if (AppConfig.getInstance( ).isFeatureEnabled( 38))
            {
            	element = "want-shared-maps";
            }
            body.addChild(new XmlElement(element));
        }

        SourceRegistry repo = SourceRegistry.getInstance(  );
        this.addTile( repo.getSource( "base_map" ) );
        this.addTile( repo.getSource( "traffic" ) );
        this.addTile( repo.getSource( "route" ) );
        this.addTile( repo.getSource( "satellite" ) );
        this.addTile( repo.getSource( "hybrid" ) );
    }


    public final void onResult(  Transaction trans, DataNode node )
    {

        Enumeration iterator = node.getChildrenNamed( "maptile-source" );
        while (iterator.hasMoreElements(  ))
        {
            DataNode source = (DataNode)iterator.nextElement(  );
            // The mere presence of an "internal-source" child marks the source cacheable; the
            // child's content is not read.
            boolean cacheable = null != AnimationController.getOnlyChild(  source, "internal-source" );
            DataNode urlNode = AnimationController.getOnlyChild(  source, "url" );
            String url = "";
            if (urlNode != null)
            {
            	// A source without a "url" child gets an empty base, so the template string alone
            	// forms the tile URL.
            	url = ParamUtil.getStringOrEmpty(urlNode, "value");
            }
            
            String _url = url;
            int i = url.indexOf("//");
            if (i != -1)
            {
            	_url = _url.substring(i + 2);
            }
            
            i = _url.indexOf(':');
            if( i != -1 )
            {
            	_url = _url.substring(0,i);
            }	
            
            String gen = ParamUtil.getStringOrEmpty(source, "gen");
            String projection = ParamUtil.getStringOrEmpty(source, "projection");
            String boundNetId = "";
            String boundNetType = "";
                
            Enumeration childIte = source.getChildrenNamed( "url-args-template" );

            while (childIte.hasMoreElements(  ))
            {
                DataNode urlArgsNode = (DataNode)childIte.nextElement(  );
                
                // The tile URL is the full base url, scheme included, followed by the template
                // string.
                String _url2 = url + ParamUtil.getString( urlArgsNode, "template" );
                
                // A missing zoom, cache id or tile-size attribute leaves the value at 0.
                int minZoom = 0;
                int maxZoom = 0;
                int cacheId = 0;
                int tileSize = 0;
        
                if (urlArgsNode.hasAttribute("min-zoom")) {
                    // The long values are cast to int, so anything outside int range wraps around.
                    minZoom = (int)MapProjection.parseLongAttribute(urlArgsNode, "min-zoom"); 
                }

                if (urlArgsNode.hasAttribute("max-zoom")) {
                    maxZoom = (int)MapProjection.parseLongAttribute(urlArgsNode, "max-zoom"); 
                }
                
                if (urlArgsNode.hasAttribute("cache-id")) {
                    cacheId = (int)MapProjection.parseLongAttribute(urlArgsNode, "cache-id"); 
                }
                
                if (urlArgsNode.hasAttribute("tile-size")) {
                    tileSize = (int)MapProjection.parseLongAttribute(urlArgsNode, "tile-size"); 
                }
                
                String tileStoreTemplate = "";
                
                if (AppConfig.getInstance().isFeatureEnabled(38)){
                        if (!urlArgsNode.hasAttribute("tile-store-template")) {
                            // With feature 38, a template without "tile-store-template" fails the
                            // whole reply: onError runs and the method returns. Sources already
                            // sent to the sink stay, and the remaining templates are not
                            // processed.
                            onError(  trans, new NBException( NBException.NE_TPS_INTERNAL_ERROR,
                                     "Server reply doesn\'t contain /\'tile-store-template/\' element." ) );
                            return;
                        }
                    
                        tileStoreTemplate = ParamUtil.getString( urlArgsNode, "tile-store-template" );
                }

                String realType = ParamUtil.getString( urlArgsNode, "type" );
               
                TileLayer2 tileSource =
                            new TileLayer2( realType , _url2, tileStoreTemplate, gen, projection, cacheable, minZoom, maxZoom, cacheId, boundNetId, boundNetType, tileSize );
                
                // The loader's onResult receives the whole reply node once per template, each time
                // before that template's source is handed over.
                delegate.onResult(  this, node );
                tilesSink.onSourceReady( tileSource );
            }
        }
    }

    @Override
    public final void onStart(  Transaction trans )
    {

        super.onStart( trans );
        delegate.onStart( trans );
    }

    @Override
    public final void onError(  Transaction trans, NBException error )
    {

        super.onError( trans, error );
        delegate.onError( trans, error );
    }

    @Override
    public final void onProgress(  Transaction trans, int progress )
    {

        super.onProgress( trans, progress );
        delegate.onProgress( trans, progress );
    }

    @Override
    public final void onComplete(  Transaction trans )
    {

        super.onComplete( trans );
        delegate.onComplete( trans );
    }
}
