/*
 * Shows the title and body for one agent topic chosen by the integer "TYPE" extra. onCreate reads
 * the extra (default 1), readTexts picks the strings into the title and msg fields, and setupView
 * displays them. readTexts has to run first, because setupView reads what it fills.
 */
package com.valrotec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnofen.R;

public class AgentDetail extends Activity
{		
	int type     = 1;
	String title = null;
	String msg   = null;
	
	private void readTexts()
	{
		switch(type)
		{
		    case 1:
		    	title = getString(R.string.agent_fangfa);
		    	msg   = getString(R.string.agent_fangfa_msg);
			    break;
		    case 2:
		    	title = getString(R.string.agent_zhengce);
		    	msg   = getString(R.string.agent_zhengce_msg);
			    break;
		    case 3:
		    	title = getString(R.string.agent_zhuce);
		    	// The registration text is a format string, and Common.iAgentId is passed as all
		    	// three of its arguments.
		    	msg   = String.format(getString(R.string.agent_zhuce_msg), Common.iAgentId, Common.iAgentId, Common.iAgentId);
			    break;
		}
	}
	
	private void setupView()
	{
		// A TYPE outside 1 to 3 leaves both fields null, so the title and message views keep
		// whatever the layout gives them.
		if(title!=null && msg!=null)
		{
			((TextView)findViewById(R.id.app_title_center)).setText(title);
			((TextView)findViewById(R.id.agent_msg)).setText(msg);
		}
		
		findViewById(R.id.title_btn4).setVisibility(View.INVISIBLE);
		
		Button _Button = (Button)findViewById(R.id.title_btn1);
		_Button.setText(R.string.app_back_tip); 
		_Button.setVisibility(View.VISIBLE);
		_Button.setOnClickListener(new View.OnClickListener(){				
		    public void onClick(View v)
		    {
		    	AgentDetail.this.finish();	
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_detail);
		
		type = getIntent().getIntExtra("TYPE",1);
		readTexts();
		setupView();
	}
}
