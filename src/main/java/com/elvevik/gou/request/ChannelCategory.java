package com.elvevik.gou.request;

import com.elvevik.gou.request.ConverRequest.ConverItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tab of the channel picker: a title and the channels offered under it.
 */
public class ChannelCategory implements Serializable {
	public String title;
	public ArrayList<ConverItem> dragItems;
}
