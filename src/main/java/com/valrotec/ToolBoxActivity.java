/*
 * Shows a screen of sixteen tool entries plus a back button. onCreate looks up every view and
 * registers this activity as their single click listener. onClick dispatches on the clicked view's
 * id: back finishes, entries tt1 to tt15 each open BrowserActivity with a fixed web address under
 * the "url" extra, and tt16 only shows a toast. Adding an entry needs a field, a lookup, a
 * registration and a case in onClick.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garnofen.R;

public class ToolBoxActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbox);
		// Each id must exist in the toolbox layout; findViewById returns null for a missing id,
		// and the following setOnClickListener call would then throw.
		t1 = findViewById(R.id.tt1);
		t2 = findViewById(R.id.tt2);
		t3 = findViewById(R.id.tt3);
		t4 = findViewById(R.id.tt4);
		t5 = findViewById(R.id.tt5);
		t6 = findViewById(R.id.tt6);
		t7 = findViewById(R.id.tt7);
		t8 = findViewById(R.id.tt8);
		t9 = findViewById(R.id.tt9);
		t10 = findViewById(R.id.tt10);
		t11 = findViewById(R.id.tt11);
		t12 = findViewById(R.id.tt12);
		t13 = findViewById(R.id.tt13);
		t14 = findViewById(R.id.tt14);
		t15 = findViewById(R.id.tt15);
		t16 = findViewById(R.id.tt16);
		back = findViewById(R.id.title_btn1);

		// One listener serves every entry, so all dispatch lives in the switch in onClick.
		t1.setOnClickListener(this);
		t2.setOnClickListener(this);
		t3.setOnClickListener(this);
		t4.setOnClickListener(this);
		t5.setOnClickListener(this);
		t6.setOnClickListener(this);
		t7.setOnClickListener(this);
		t8.setOnClickListener(this);
		t9.setOnClickListener(this);
		t10.setOnClickListener(this);
		t11.setOnClickListener(this);
		t12.setOnClickListener(this);
		t13.setOnClickListener(this);
		t14.setOnClickListener(this);
		t15.setOnClickListener(this);
		t16.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case matches a view registered in onCreate; any other id falls through to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.title_btn1:
			finish();
			break;
		case R.id.tt1:
			// Each browser entry passes its address under the extra key "url", so every case
			// differs only in the string.
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://www.kuaidi100.com/"));
			break;
		case R.id.tt2:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://map.baidu.com/"));
			break;
		case R.id.tt3:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://www.hao123.com/caipiao"));
			break;
		case R.id.tt4:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://qq.ip138.com/day/"));
			break;
		case R.id.tt5:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://www.12306.cn/mormhweb/"));
			break;
		case R.id.tt6:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://www.yongche.com/bd/sz2oct.html?utm_source=baidu&utm_medium=cpc&utm_campaign=yidao-ty&utm_content=dache-dzl"));
			break;
		case R.id.tt7:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://www.ctrip.com/"));
			break;
		case R.id.tt8:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://flight.qunar.com/?kwid=70260&cooperate=baidu50"));
			break;
		case R.id.tt9:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://mobile.9om.com/"));
			break;
		case R.id.tt10:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://www.weather.com.cn/weather/101280800.shtml"));
			break;
		case R.id.tt11:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://astro.fashion.qq.com/atopic/xzcs.shtml"));
			break;
		case R.id.tt12:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://www.meishij.net/"));
			break;
		case R.id.tt13:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://www.51job.com/"));
			break;
		case R.id.tt14:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://foshan.anjuke.com/"));
			break;
		case R.id.tt15:
			startActivity(new Intent(ToolBoxActivity.this, BrowserActivity.class).putExtra("url", "http://fanyi.baidu.com/?aldtype=16047#auto/zh/"));
			break;
		case R.id.tt16:
			// This entry has no page yet and shows a long toast saying it is under development.
			Toast.makeText(ToolBoxActivity.this, "正在开发中！", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	/**
	 * These fields are assigned in onCreate and stay null until it runs.
	 */
	View t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,t11,t12,t13,t14,t15,t16,back;

}
