/*
 * Declares only the constructor used when inflating from XML, so layouts can name this class and
 * MoreActivity can cast to it.
 */
package com.valrotec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角列表（设置页、充值卡列表等）：圆角外观由布局里的背景给出，行为与 ListView 相同。
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
