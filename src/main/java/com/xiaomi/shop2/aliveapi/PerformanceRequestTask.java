/*
 * Sends one stored request entity to a stats endpoint as a Tape task. On the background alive
 * queue it builds the body through ProtobufUtil and chooses a random domain from the shared list
 * in ConnectivityStatManager. That list is refilled from ConnectivityConfig when empty. It then
 * posts a Volley request and blocks on its future. Results are handed to the Callback on the UI
 * thread. An execution error removes the chosen domain from the shared list, so later attempts
 * pick a different one.
 */
package com.xiaomi.shop2.aliveapi;

import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.squareup.tape.Task;
import com.xiaomi.shop2.alive.AliveConstans;
import com.xiaomi.shop2.alive.ConnectivityConfig;
import com.xiaomi.shop2.alive.ConnectivityResponseVerifyTool;
import com.xiaomi.shop2.alive.ConnectivityStatManager;
import com.xiaomi.shop2.alive.ProtobufUtil;
import com.xiaomi.shop2.io.http.MiShopConnectivityRequest;
import com.xiaomi.shop2.io.http.RequestQueueManager;
import com.xiaomi.shop2.util.AndroidUtil;

import java.util.Random;
import java.util.concurrent.ExecutionException;

public class PerformanceRequestTask implements Task<PerformanceRequestTask.Callback> {

    /**
     * Tasks are written to disk by Java serialization, so changing this value makes stored tasks
     * unreadable.
     */
    private static final long serialVersionUID = 7278394100275404976L;
    private static final String TAG = "PerformanceRequestTask";
    /**
     * One shared generator picks the domain index for every task.
     */
    private final static Random RANDOM = new Random();
	
    /**
     * Implemented by PerformanceRequestService. Both methods are invoked on the UI thread.
     */
    public interface Callback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Saved with the task in the queue file. It must be non-null, because its length is read when
     * the task executes.
     */
    private final byte[] mRequestEntity;

    public PerformanceRequestTask(byte[] requestEntity) {
    	mRequestEntity = requestEntity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void execute(final Callback callback) {
        // Runs on the alive request queue, because future.get below blocks the thread it runs on.
        AndroidUtil.sAliveRequestQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                final byte[] requestBody = ProtobufUtil.getInstance()
                        .mergeRequestBody(1, 3,  mRequestEntity.length, mRequestEntity);
                // These defaults are used when no application domain is known.
                String urlString = "http://stats.example/p";                      
                String domainSample = "http://stats.example";                
                if(ConnectivityConfig.getInstance().hasApplicationDomains()){
                	// The lock is on this Runnable, a new object for each execute call, so it does
                	// not order concurrent tasks against each other.
                	synchronized(this)
                	{
                		// The list is refilled only when it is empty. Clear followed by addAll
                		// replaces its contents with the configured domains.
                		if(ConnectivityStatManager.getInstance().getApplicationDomains().size() < 1){
                			ConnectivityStatManager.getInstance().getApplicationDomains().clear();
                			ConnectivityStatManager.getInstance().getApplicationDomains().addAll(ConnectivityConfig.getInstance().getApplicationDomains());
                		}
                	}
                }
                // For example, with three domains nextInt(3) returns 0, 1 or 2, and the URL
                // becomes that domain followed by "/p".
                if (ConnectivityStatManager.getInstance().getApplicationDomains().size() > 0) {
                	int domainsIndex = RANDOM.nextInt(ConnectivityStatManager.getInstance().getApplicationDomains().size());
					domainSample = ConnectivityStatManager.getInstance().getApplicationDomains().get(domainsIndex);
					urlString = domainSample + "/p";
					if (AliveConstans.DEBUG) {
                    Log.d(TAG, domainsIndex + "  domains len > " + ConnectivityStatManager.getInstance().getApplicationDomains().size());
                	}
                }

                // The future acts as the request listener. get returns the response bytes or
                // throws once Volley delivers.
                RequestFuture<byte[]> future = RequestFuture.newFuture();
                MiShopConnectivityRequest request = MiShopConnectivityRequest
                        .builder().setUrl(urlString) 
                        .setShouldCache(false).setRequestBody(requestBody)
                        .setListner(future).build();
                
                RequestQueueManager.getInstance().getRequestQueue().add(request);
                try {
                    byte[] data = future.get();
                    // The verification result is only logged. Success is reported for any response
                    // that arrives.
                    ConnectivityResponseVerifyTool verifyTool = new ConnectivityResponseVerifyTool();
                    verifyTool.parseResponse(data);
                    if (AliveConstans.DEBUG) {                        
                        Log.d(TAG, "onSuccess >> response data isCorrect :" + verifyTool.isResponseDataCorrect());
                    }
                    
                    AndroidUtil.runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (InterruptedException e) {                
                    // An interrupted wait counts as a failure, but the domain stays in the list.
                    Log.e(TAG, e.toString());
                    AndroidUtil.runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } catch (ExecutionException e) {                
                    Log.e(TAG, e.toString());              
                    // drop the domain that failed so later requests pick another one
                    for(int i = 0 ; i < ConnectivityStatManager.getInstance().getApplicationDomains().size() ; i++){
				    	if(domainSample.toLowerCase().equals(ConnectivityStatManager.getInstance().getApplicationDomains().get(i).toLowerCase())){
				    		ConnectivityStatManager.getInstance().getApplicationDomains().remove(i--);
				    	}
				    }
                    AndroidUtil.runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            }
        });
    }
}
