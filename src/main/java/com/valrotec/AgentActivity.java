/*
 * Lists three agent topics with icons and opens AgentDetail for the tapped one. The tapped
 * position plus one is passed as the "TYPE" extra, so rows 0, 1 and 2 become types 1, 2 and 3.
 * AgentDetail maps each type to its texts, so the order of the two arrays decides which text each
 * row opens.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garnofen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgentActivity extends Activity
{	
	private CornerListView cornerListView = null;
	
	int[] menu_image_array1 = { 
	R.drawable.jiameng_fangfa, 
	R.drawable.jiameng_zhengce,
	R.drawable.jiameng_zhuce};
	int[] menu_name_array1 = { 
	R.string.agent_fangfa, 
	R.string.agent_zhengce,
	R.string.agent_zhuce};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent);
		setupView();
	}
	
	/**
	 * The loop length comes from the image array, and the name array is read at the same index.
	 * The name array must therefore be at least as long.
	 */
	private SimpleAdapter getMenuAdapter(int[] imageResourceArray, int[] menuNameArray)
	{
		ArrayList<HashMap<String, Object>> _ArrayList =  new ArrayList<HashMap<String, Object>>();
	    for(int i=0;i<imageResourceArray.length;i++)
	    {
	        HashMap<String, Object> _HashMap = new HashMap<String, Object>();
	        _HashMap.put("title", getString(menuNameArray[i]));
	        _HashMap.put("img", imageResourceArray[i]);
	        _ArrayList.add(_HashMap);
	    }
		return new SimpleAdapter(this, _ArrayList, R.layout.more_list_item, 
				new String[]{"title", "img"}, new int[]{R.id.title,R.id.img});
	}
	
	private void setupView()
	{
		TextView _TextView = (TextView)findViewById(R.id.index_center_tx2);
		_TextView.setVisibility(View.VISIBLE);
		_TextView.setText(R.string.agent_tab);
		
		cornerListView = (CornerListView)findViewById(R.id.agent_list);
		cornerListView.setAdapter(getMenuAdapter(menu_image_array1, menu_name_array1));
		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			/** 列表被点击 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{	
				Intent _Intent = new Intent();
				_Intent.setClass(AgentActivity.this, AgentDetail.class);
				// For example, tapping the second row (position 1) sends TYPE 2, which AgentDetail
				// shows as the policy text.
				_Intent.putExtra("TYPE",(position+1));
				startActivity(_Intent);
			}
		});
	}
}
