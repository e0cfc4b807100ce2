package com.sothree.slidinguppanel.ids;

public final class ResourceIds {

	public static final int resourceIdFirst = 2131230817;

	public static final int resourceIdSecond = 2131230829;
}
