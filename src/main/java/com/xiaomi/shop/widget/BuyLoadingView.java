/*
 * On error, runs the base error handling and then hides the view in addingViewRef, provided the
 * reference was set and its view still exists.
 */
package com.xiaomi.shop.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.shop.loader.BaseResult;

import java.lang.ref.WeakReference;

public class BuyLoadingView extends EmptyLoadingView{

    /**
     * A weak reference, so this view does not keep the target view alive; it must be set before an
     * error for anything to be hidden.
     */
    public WeakReference<View> addingViewRef;
    
    public BuyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BuyLoadingView(Context context) {
        super(context);
    }
    
    @Override
    public void onError(boolean readCatch, BaseResult.ResultStatus status, Handler.Callback callback) {
        super.onError(readCatch, status, callback);
        if(addingViewRef != null){
            View button = addingViewRef.get();
            if(button != null){
                button.setVisibility(View.GONE);
            }
        }
    }

}
