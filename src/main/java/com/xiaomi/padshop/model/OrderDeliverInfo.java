/*
 * Reads an order-delivery response into a list of OrderDeliverInfo, one per object in its data
 * array, with order and delivery ids, status text, time and product images. The response must pass
 * Tags.isJSONResultOK, otherwise the list comes back empty. A single order id list is built during
 * the loop and handed to every entry.
 */
package com.xiaomi.padshop.model;

import android.text.TextUtils;

import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.Tags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDeliverInfo {
	public String mOrderId;
	public String mDeliverId;
	public String mOrderStatusInfo;
	public String mDeliverStatus;
	public String mTime;
	public ArrayList<Image> mImages;
	public ArrayList<String> mOrderIdList;
	
	/**
	 * Stores its arguments as given; the image and id lists are kept by reference.
	 */
	public OrderDeliverInfo(String order_id,String deliver_id,String order_status_info,String deliver_status,String add_time,ArrayList<Image> images, ArrayList<String> order_id_list){
		this.mOrderId=order_id;
		this.mDeliverId=deliver_id;
		this.mOrderStatusInfo=order_status_info;
		this.mDeliverStatus=deliver_status;
		this.mTime=add_time;
		this.mImages=images;
		this.mOrderIdList=order_id_list;
	}
	
	public static ArrayList<OrderDeliverInfo> parse(JSONObject json){
        ArrayList<OrderDeliverInfo> deliver_list = new ArrayList<OrderDeliverInfo>();  
        if(Tags.isJSONResultOK(json)){
        	JSONArray data_item=json.optJSONArray("data");
        	// Created once outside the loop, this list grows with each item's order_id, and every
        	// OrderDeliverInfo receives the same instance, so after parsing each one sees the ids
        	// of all items; for three items, all three hold a list of three ids.
        	ArrayList<String> order_id_list = new ArrayList<String>();
        	if(data_item!=null){
        		for(int index1 = 0; index1 <data_item.length(); index1++) {
        			if (!data_item.isNull(
        					index1)) {
        				JSONObject data_item_json=(JSONObject)data_item.opt(index1);
        				if (data_item_json!=null){
        					String deliver_order_id=data_item_json.optString("order_id");
        					order_id_list.add(deliver_order_id);
        					String deliver_id=data_item_json.optString("deliver_id");
        					String deliver_status=data_item_json.optString("deliver_status");
        					String add_time=data_item_json.optString("add_time");
        					data_item_json.optString("shipment_expense");
        					// Stays null when order_status_info is missing, so mOrderStatusInfo
        					// can be null.
        					String deliver_order_status_info = null;
        					JSONObject order_status_json=data_item_json.optJSONObject("order_status_info");
        					if (order_status_json!=null){
        						deliver_order_status_info=order_status_json.optString("info");
        					}
        					// Images are collected only when product is an array; when it is an
        					// object, image_url_list stays empty.
        					JSONObject productlist=data_item_json.optJSONObject("product");
        					ArrayList<Image> image_url_list=new ArrayList();
        					Image image;
        					String image_url=null;
        					if(productlist==null){
        						JSONArray product_json_array=data_item_json.optJSONArray("product");
        						if(product_json_array!=null){
        							for(int index2 = 0; index2 <product_json_array.length(); index2++) {
        								if (!product_json_array.isNull(index2)) {
        									JSONObject productJSONObject=product_json_array.optJSONObject(index2);
        									// image_url is first read as a plain string; if it is
        									// an object instead, the value under its 180 key
        									// replaces it, and an empty value adds no Image.
        									image_url=productJSONObject.optString("image_url");
        	    							if(productJSONObject.optJSONObject("image_url")!=null){
        	    								JSONObject image_item=productJSONObject.optJSONObject("image_url");
        	    								image_url=image_item.optString("180");
        	    							}
        	    							
        	    							if (!TextUtils.isEmpty(image_url)){
        	    								image = new Image(image_url);
        	    								image_url_list.add(image);
        	    							}
        								}
            						}
            					}
        					}
        					
        					OrderDeliverInfo curOrder_delivery=new OrderDeliverInfo(deliver_order_id,deliver_id,deliver_order_status_info,deliver_status,add_time,image_url_list,order_id_list);
        					deliver_list.add(curOrder_delivery);
        				}
        			}
        		}
        	}
        	
        	
        }

		return deliver_list;
	}
}
