/*
 * Lists the recharge card kinds and opens ChongZhiActivity for the one tapped, passing its type
 * code and name in a bundle under "KEY". The list depends on Common.iRechargeSetting: a value of 1
 * gives four card kinds, and any other value gives only the type 3 card. The click handler maps
 * list positions to type codes using the same setting, so bindData and initListener must stay in
 * step. onResume rebuilds the list, so a changed setting appears when the user returns.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnofen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来选择具体的充值类型
 */
public class ChongZhiListActivity extends Activity {
    private TextView mTitleView;
    private CornerListView mCornerListView;
    private Button mbtnBack,mbtnOk;
    private long mLastSystime;

	/**
	 * Builds one row per image, pairing menuImg[i] with the string for menuName[i], so menuName
	 * must be at least as long as menuImg. The "title" and "img" keys feed the title and img views
	 * of more_list_item.
	 */
	private SimpleAdapter getMenuAdapter(int[] menuImg, int[] menuName) {  
        List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();  
        for(int i = 0;i<menuImg.length;i++){  
            Map<String,Object> map = new HashMap<String,Object>();  
            map.put("title", this.getString(menuName[i])); 
            map.put("img", menuImg[i]);  
            data.add(map);  
        }  
        return new SimpleAdapter(this, data, R.layout.more_list_item,new String[]{"title","img"}, new int[]{R.id.title,R.id.img});  
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chongzhilist);          
		// Loads the user info into Common before bindData reads Common.iRechargeSetting.
		Common.getUserInfo(this);
		initView();
		bindData();
		initListener();
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		mTitleView = (TextView) this.findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.chongzhi_zhcz);
		mTitleView.setVisibility(View.VISIBLE);
		mCornerListView = (CornerListView)this.findViewById(R.id.chongzhi_list);
		mbtnOk = (Button)findViewById(R.id.title_btn4);
		mbtnOk.setVisibility(View.INVISIBLE);
		mbtnBack = (Button)findViewById(R.id.title_btn1);
		mbtnBack.setVisibility(1);
		mbtnBack.setText(R.string.app_back_tip);
		mbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChongZhiListActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * 绑定默认数据
	 */
	private void bindData(){
        if (Common.iRechargeSetting == 1) {
			// The order here fixes the positions the click handler expects: position 0 is type 1,
			// 1 is type 2, 2 is type 4 and 3 is type 3.
			int[] menu_image_array = { R.drawable.ka_icon_14, R.drawable.ka_icon_15,R.drawable.ka_icon_3,R.drawable.yaloeka };  
			int[] menu_name_array = { R.string.app_chongzhika_1, R.string.app_chongzhika_2,R.string.app_chongzhika_4,R.string.app_chongzhika_3 }; 
			mCornerListView.setAdapter(getMenuAdapter(menu_image_array, menu_name_array)); 
		}else {
			int[] menu_image_array = { R.drawable.yaloeka };  
	    	int[] menu_name_array = { R.string.app_chongzhika_3 }; 
			mCornerListView.setAdapter(getMenuAdapter(menu_image_array, menu_name_array));  
        }
	}
	
	
	private void initListener(){
	   mCornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position < 4){
					//先进行号码是否有无判断
					if(Common.iMyPhoneNumber.length()==0){
						Toast.makeText(ChongZhiListActivity.this, R.string.app_tip_bangding, 3000).show();
					}else{
						String _Name = "";
				 		int _Type = 0;
				 		switch (position) {
				    	case 0:	
				    		// Position 0 is type 1 only in the four-item list; in the single-item
				    		// list it is the type 3 card.
				    		if (Common.iRechargeSetting==1){
				    	    	_Type = 1;
				    		    _Name = ChongZhiListActivity.this.getString(R.string.app_chongzhika_1);
				    	    }else{
				    	    	_Type = 3;
				    	    	_Name = ChongZhiListActivity.this.getString(R.string.app_chongzhika_3);
				    	    }
				           break;
				    	case 1:
				    		_Type = 2;
			    			_Name = ChongZhiListActivity.this.getString(R.string.app_chongzhika_2);
				           break;
				    	case 2:
				    		_Type = 4;
			    			_Name = ChongZhiListActivity.this.getString(R.string.app_chongzhika_4);
				           break;
				    	case 3:
				    		_Type = 3;
			    			_Name = ChongZhiListActivity.this.getString(R.string.app_chongzhika_3);
				           break;
				    	}
				 		// ChongZhiActivity reads TYPE and NAME from this bundle under the "KEY"
				 		// extra.
				 		Bundle _Bundle = new Bundle();
				 		_Bundle.putInt("TYPE", _Type);
				 		_Bundle.putString("NAME", _Name);
				 		Intent _Intent = new Intent();
				 		_Intent.putExtra("KEY", _Bundle);
				 		_Intent.setClass(ChongZhiListActivity.this, ChongZhiActivity.class);
				 		ChongZhiListActivity.this.startActivity(_Intent);
					}
				}else if(position == 4){
					Intent _Intent = new Intent();
					_Intent.setClass(ChongZhiListActivity.this, NewFavourableActivity.class);
					ChongZhiListActivity.this.startActivity(_Intent);
				}
		   }
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the adapter from the current setting each time the screen returns to the
		// foreground.
		bindData();
	}

}
