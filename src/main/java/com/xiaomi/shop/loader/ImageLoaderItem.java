/*
 * Pairs one image with the image views waiting for it. add compares views by identity and skips
 * one already present, so each view is listed at most once.
 */
package com.xiaomi.shop.loader;

import android.widget.ImageView;

import com.xiaomi.shop.model.Image;

import java.util.ArrayList;

class ImageLoaderItem {
	public Image image;
	public ArrayList<ImageView> views;
	
	public ImageLoaderItem(Image image, ArrayList<ImageView> views) {
		this.image = image;
		this.views = views;
	}
	
	public void add(ImageView view) {
		for (ImageView v : views) {
			if (v == view) {
				return;
			}
		}
		views.add(view);
	}
	
	@Override
	public String toString() {
		String s = image.toString() + "=>[";
		for (ImageView v : views) {
			s += v.hashCode() + ",";
		}
		s += "]";
		return s;
	}
}
