/*
 * Request for the "coupon" command that forwards each transaction callback to a listener after the
 * base class has handled it. A reply with a "coupon-error" or "load-image-error" child becomes an
 * error carrying that child's numeric "code". Any other reply passes its first child to the
 * listener. Only the two-argument constructor sets the listener.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public abstract class CouponRequest2 extends BaseRequest {
	
	private TransactionListener listener;

    public CouponRequest2(){
    	
    }
    
    public CouponRequest2( MessageChannel channel, TransactionListener _listener )
    {
        listener = _listener;
    }
    
    
    @Override
	protected final String  getCommandName(  )
    {
        return "coupon";
    }
	
    @Override
    public final void onStart( Transaction trans )
    {
        super.onStart(  trans );
        listener.onStart(  trans );
    }
    
	public final void onResult( Transaction trans, DataNode node )
    {
        // "coupon-error" is checked first, so when both children are present its code is the one
        // used.
        DataNode childNode = AnimationController.getOnlyChild(  node, "coupon-error" );
        if (null == childNode)
        {
            childNode = AnimationController.getOnlyChild(  node, "load-image-error" );
        }

        if (null != childNode)
        {
            // Routing through onError rather than straight to the listener also runs the base
            // class's error handling.
            this.onError(  trans, new NBException( (int)MapProjection.parseLongAttribute(  childNode, "code" ) ) );
        }
        else
        {
            listener.onResult(  trans, node.getChild( 0 ) );
        }

    }

    @Override
	public final void onError( Transaction trans, NBException error )
    {

        super.onError(  trans, error );
        listener.onError(  trans, error );
    }

    @Override
	public final void onComplete( Transaction trans )
    {

        super.onComplete(  trans );
        listener.onComplete(  trans );
    }


    @Override
	public final void onProgress( Transaction trans, int state )
    {
        super.onProgress(  trans, state );
        listener.onProgress(  trans, state );
    }
}
