/*
 * Submits a product comment to HostManager.getCommentAdd() and reports whether the request
 * succeeded. setInfo supplies the product id, content and rating that MyUpdateTask reads when it
 * builds the request; until setInfo is called, those fields are null. The cache key is null, and
 * the constructor passes false to setNeedDatabase.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class WriteCommentLoader extends BaseLoader{
  
  private String mProductId;
  
  private String mContent;
  
  private String mRating;
  
  public static final class Result extends BaseResult {

    /**
     * Three states: null means no outcome yet and makes getCount return 0, while true or false
     * counts as one item.
     */
    public Boolean isSuc = null;
    
    @Override
    public BaseResult shallowClone() {
        Result newResult = new Result();
        newResult.isSuc = isSuc;
        return newResult;
    }

    @Override
    protected int getCount() {
        return (isSuc == null) ? 0 : 1;
    }
    
  }
  
  public WriteCommentLoader(Context context) {
    super(context);
    setNeedDatabase(false);
  }
  
  public void setInfo(String productId, String conent, String rating) {
    mProductId = productId;
    mContent = conent;
    mRating = rating;
  }

  @Override
  protected String getCacheKey() {
    return null;
  }

  @Override
  protected UpdateTask getUpdateTask() {
    return new MyUpdateTask();
  }

  @Override
  protected BaseResult parseResult(JSONObject json, BaseResult baseResult) throws Exception {
    Result result = (Result) baseResult;
    // Success is taken only from the Result's own error state; the json argument is not read.
    result.isSuc = !result.isError();
    return result;
  }
  
  @Override
  protected BaseResult getResultInstance() {
    Result result = new Result();
    return result;
  }

  private class MyUpdateTask extends UpdateTask {
    // the single rating is sent for all three grades
    @Override
    protected Request getRequest() {
      Request request = new Request(HostManager.getCommentAdd());
      request.addParam("goods_id", mProductId);
      request.addParam("quality_grade", mRating);
      request.addParam("service_grade", mRating);
      request.addParam("deliver_grade", mRating);
      request.addParam("comment_content", mContent);
      return request;
    }
  }
}
