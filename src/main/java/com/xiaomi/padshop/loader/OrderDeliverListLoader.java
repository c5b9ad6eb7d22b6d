/*
 * Requests the delivery list for one order from HostManager.getDeliverList(), sending the order id
 * as order_id, and hands the whole JSON response to OrderDeliverInfo.parse. The loader is typed on
 * its own Result, so parseResult and getResultInstance need no casts. The constructor passes false
 * to setNeedDatabase before it stores the order id.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;

import com.xiaomi.padshop.model.OrderDeliverInfo;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderDeliverListLoader extends BaseLoader<OrderDeliverListLoader.Result> {

  public static final class Result extends BaseResult {

      public ArrayList<OrderDeliverInfo> deliverInfo;

      @Override
      public BaseResult shallowClone() {
          Result newResult = new Result();
          newResult.deliverInfo = deliverInfo;
          return newResult;
      }

      @Override
      protected int getCount() {
          return deliverInfo == null ? 0 : deliverInfo.size();
      }
  }

  /**
   * The key does not include the order id, so every order uses the same key.
   */
  private final String CACHE_KEY = "order_deliver_list_info";

  /**
   * The constructor overwrites the empty default with whatever id is passed, null included.
   */
  private String mOrderId = "";

  public OrderDeliverListLoader(Context context, String orderId) {
      super(context);
      setNeedDatabase(false);
      mOrderId = orderId;
  }

  @Override
  protected String getCacheKey() {
      return CACHE_KEY;
  }

  @Override
  protected UpdateTask getUpdateTask() {
      return new DeliverInfoTask();
  }

  @Override
  protected Result parseResult(JSONObject json, Result baseResult) throws Exception {
      // The parser receives the full response rather than its data object, and its return value,
      // null included, replaces the field.
      baseResult.deliverInfo = OrderDeliverInfo.parse(json);
      return baseResult;
  }

  @Override
  protected Result getResultInstance() {
      Result result = new Result();
      return result;
  }

  private class DeliverInfoTask extends UpdateTask {

      @Override
      protected Request getRequest() {
          Request request = new Request(HostManager.getDeliverList());
          request.addParam("order_id", mOrderId);
          return request;
      }

  }
}
