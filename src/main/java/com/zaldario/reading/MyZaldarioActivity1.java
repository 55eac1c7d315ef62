/*
 * Lists the user's collected book lists in a list view inside a parent activity whose header shows
 * the count. getData fetches them in the background into parser. onPostExecute either binds them
 * through setGrid or shows an empty tip. A tap opens SpecialActivity for the chosen list, which is
 * found by its position in the same parser list.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldario.reading.adapter.CatoryMoreAdapter;
import com.zaldario.reading.entity.CatoryMoreParser;
import com.zaldario.reading.message.FlyMessage;

public class MyZaldarioActivity1 extends Activity implements OnItemClickListener, OnItemLongClickListener
{
	private CatoryMoreParser parser;
	private ListView listView;
	private CatoryMoreAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zaldario1);
		initView();
		getData();
	}
	

	/**
	 * Sets the parent's header to the bare title before loading; the activity must sit in a parent
	 * whose view holds my_books_text.
	 */
	private void initView() {
		listView=(ListView) findViewById(R.id.cate_list);
		((TextView)getParent().findViewById(R.id.my_books_text)).setText("我的收藏书单");
	}
	
	public void setNum(){
		((TextView)getParent().findViewById(R.id.my_books_text)).setText("我的收藏书单("+parser.getSearchList().size()+")");
	}
	
	public void getData(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute()
			{
				listView.setVisibility(View.GONE);
				findViewById(R.id.progressing).setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params)
			{
				FlyMessage message = new FlyMessage(MyZaldarioActivity1.this);
				// parser is replaced by the fetched result; if that is null, onPostExecute shows
				// the list view without an adapter and hides the progress view.
				parser=message.getMyZaldario();
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.progressing).setVisibility(View.GONE);
				if (null != parser && null != parser.getSearchList())
				{
					if (parser.getSearchList().size() > 0)
					{
						findViewById(R.id.yy).setVisibility(View.GONE);
						setGrid();
					} else
					{
						// An empty result hides the list again and shows the empty tip at 18dip.
						listView.setVisibility(View.GONE);
						TextView emptyTip=(TextView) findViewById(R.id.yy);
						emptyTip.setVisibility(View.VISIBLE);
						emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
					}
				}

			}

		}.execute();
	}
	
	private void setGrid() {
		((TextView)getParent().findViewById(R.id.my_books_text)).setText("我的收藏书单("+parser.getSearchList().size()+")");
		adapter = new CatoryMoreAdapter(this, parser.getSearchList());
		listView.setAdapter(adapter);
		// Only the item click listener is registered on the list view here.
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
			return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
			// Only the chosen entry's id is passed on, read from parser at the tapped position.
			Intent intent=new Intent(MyZaldarioActivity1.this,SpecialActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("id", parser.getSearchList().get(position).getId());
			intent.putExtras(bundle);
			startActivity(intent);
		
	}
	
	private void collect(final int position) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute(){
				
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				return null;
			}

			@Override
			protected void onPostExecute(Void result){
				 super.onPostExecute(result); 
			}
		}.execute();
	}


	
}
