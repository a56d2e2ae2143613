/*
 * Builds a block of four image tiles from a layout resource. When exactly four items are given,
 * each slot loads its item's picture and gets a click listener bound to that item, and the first
 * tile and the right-hand column are sized from the screen width. With any other item count, the
 * slots stay unfilled and unsized. jump turns an item into a push action through the factory and
 * runs it.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvevik.gou.R;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.jump.JumpFactory;
import com.elvevik.gou.request.ConverRequest.ConverItem;

import java.util.List;

public class OperationView extends LinearLayout{
	
	private List<ConverItem> mItems;
	private ImageView[] mImgViews = new ImageView[4];
	public OperationView(Context context,List<ConverItem> items) {
		super(context);
		this.mItems = items;
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.mlg_operation, this);
		mImgViews[0] = (ImageView)viewGroup.findViewById(R.id.item1);
		mImgViews[1] = (ImageView)viewGroup.findViewById(R.id.item2);
		mImgViews[2] = (ImageView)viewGroup.findViewById(R.id.item3);
		mImgViews[3] = (ImageView)viewGroup.findViewById(R.id.item4);
		
		// Items map to slots by index, so the counts must match; a mismatch skips every step
		// below.
		if(mImgViews.length == mItems.size()) {
			for(int i=0;i<mItems.size();i++) {
				ConverItem item = mItems.get(i);
				ImageLoader.displayInImage("advertise", item.picUrl,mImgViews[i]);
				mImgViews[i].setOnClickListener(new ItemClickListener(this,item));
			}
		
			LinearLayout.LayoutParams innerLp = (LinearLayout.LayoutParams)mImgViews[0].getLayoutParams();
			final float KScaleRate = 0.7533f;
			// For example, a 1080 px wide screen gives a 540 px tall first tile, which the 0.7533
			// ratio makes 406 px wide after truncation.
			innerLp.height = AppUtils.getScreenWidth(getContext())/2;
			innerLp.width = (int)(innerLp.height * KScaleRate);
			mImgViews[0].setLayoutParams(innerLp);
			
			View rightParent = viewGroup.findViewById(R.id.rightparent);
			LinearLayout.LayoutParams outerlns = (LinearLayout.LayoutParams)rightParent.getLayoutParams();
			// Giving the right column the same height keeps it level with the first tile.
			outerlns.height = AppUtils.getScreenWidth(getContext())/2;
			rightParent.setLayoutParams(outerlns);
		}
	}
	
	final void jump(ConverItem item) {
		if(item == null) {
			return;
		}
		BasePushAction create = JumpFactory.createJumpFromRequest(getContext(), item);
		if(create != null) {
			create.handleClickWithId(1);
		}
	}

}
