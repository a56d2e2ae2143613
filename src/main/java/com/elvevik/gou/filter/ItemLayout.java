/*
 * Stores a cell's grid row and column, its computed width and height, and its x and y position.
 * Alongside these it keeps an image URL and an image ratio that defaults to 1.
 */
package com.elvevik.gou.filter;

import java.io.Serializable;

public class ItemLayout implements Serializable {

	public int row; // 在矩阵中第几行
	public int column; // 在矩阵中第几列
	public int width; // 按照矩阵计算的宽度
	public int height; // 按照矩阵计算的高度
	public int x; // 在矩阵中的具体位置
	public int y; // 在矩阵中的具体位置
	public String photoUrl = null; // 图片的url
	public double imgRatio = 1; // 图片的比例

	public double getImgRatio() {
		return imgRatio;
	}

	public void setImgRatio(double imgRatio) {
		this.imgRatio = imgRatio;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

}
