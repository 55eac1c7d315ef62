/*
 * Shows the user's collected books in a grid and lets them remove entries. getData reads the
 * stored userkey and loads the list in the background into parser, passing whether a network is
 * available. A long press toggles the adapter's remove mode. In that mode a tap opens a confirm
 * dialog that leads to collect, which asks the server to drop the book. On success collect also
 * removes the local copy, updates the list and rewrites the saved collection. Outside that mode a
 * tap opens the book's detail screen.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.MyBookAdapter;
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.entity.CateDetailList.CateDetail;
import com.zaldario.reading.entity.CollectParser;
import com.zaldario.reading.http.ContactHttpClient;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyZaldarioActivity extends Activity implements OnItemClickListener, OnItemLongClickListener
{
	private MyBookAdapter adapter;
	private GridView grid;
	private CateDetailList parser;
	/**
	 * Written by collect's background task and read in its onPostExecute; each new task overwrites
	 * it.
	 */
	private CollectParser collectResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zaldario);
		initView();
		getData();
	}
	
	public void getData(){
		 // The second argument to getMyBookList is true only when Utils.hasNetwork reports a
		 // connection, so an offline start still makes the call, with false.
		 UserPreference.ensureIntializePreference(this);
		 String userkey=UserPreference.read("userkey", "");
		 if(Utils.hasNetwork(this)){
			 getMyBookList(userkey, true);
		 }else{
			 getMyBookList(userkey, false);
		 }
	}	
	
	private void initView() {
		grid=(GridView) findViewById(R.id.grid_view);
		
	}
	
	private void getMyBookList(final String userkey,final boolean isrefrash) {
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute()
			{
				grid.setVisibility(View.GONE);
				findViewById(R.id.progressing).setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params)
			{
				FlyMessage message = new FlyMessage(MyZaldarioActivity.this);
				// parser is replaced by whatever comes back; if that is null, onPostExecute only
				// shows the grid and hides the progress view.
				parser=message.getMyZaldario(userkey,isrefrash);
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				grid.setVisibility(View.VISIBLE);
				findViewById(R.id.progressing).setVisibility(View.GONE);
				if (null != parser && null != parser.getCates())
				{
					// A non-empty list is bound through setGrid; an empty one swaps the grid for
					// the empty tip at 18dip.
					if (parser.getCates().size() > 0)
					{
						findViewById(R.id.yy).setVisibility(View.GONE);
						setGrid();
					} else
					{
						grid.setVisibility(View.GONE);
						TextView emptyTip=(TextView) findViewById(R.id.yy);
						emptyTip.setVisibility(View.VISIBLE);
						emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
					}
				}

			}

		}.execute();
	}
	
	private void setGrid() {
		// At density 2 the gaps are 20px horizontal and -10px vertical, and the margins are 40,
		// 20, 40 and 0 px; these LinearLayout params replace the ones from the layout.
		grid.setHorizontalSpacing((int) (10 * Utils.getDensity(this)));
		grid.setVerticalSpacing((int) (-5 * Utils.getDensity(this)));
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.setMargins((int) (20 * Utils.getDensity(this)),
				(int) (10 * Utils.getDensity(this)),
				(int) (20 * Utils.getDensity(this)),
				0);
		grid.setLayoutParams(params);
		adapter = new MyBookAdapter(this, parser.getCates(),false);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning true consumes the long press so the same touch does not also reach
		// onItemClick.
		if(adapter.getIsRemove()){
			adapter.setRemoveMode(false);
		}else{
			adapter.setRemoveMode(true);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		if(adapter.getIsRemove()){
			// The neutral button confirms the delete and the positive button only dismisses.
			Dialog alertDialog = new AlertDialog.Builder(this).
		              setTitle("提示").
		              setMessage("确定要删除该收藏吗？").
		              setIcon(R.drawable.ic_launcher).
		              setNeutralButton("确定", new DialogInterface.OnClickListener() {				 
		                  @Override
		                  public void onClick(DialogInterface dialog, int which) { 
		                	  collect(position);
		                  }
		              }).
		              setPositiveButton("取消",null).
		              create();
		          alertDialog.show();
		}else{
			// Outside remove mode a tap opens ArticalDetailActivity with the book's id, title and
			// author.
			Intent intent=new Intent(MyZaldarioActivity.this,ArticalDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("id", parser.getCates().get(position).getId());
			bundle.putString("name", parser.getCates().get(position).getTitle());
			bundle.putString("author", parser.getCates().get(position).getAuthor());
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}
	
	
	private void collect(final int position) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute(){
				
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				FlyMessage message = new FlyMessage(MyZaldarioActivity.this);
				UserPreference.ensureIntializePreference(MyZaldarioActivity.this);
				String userkey=UserPreference.read("userkey", "");
				// The id is read from the entry at the captured position when the task runs; a
				// null return leaves collectResult null, which onPostExecute treats as a failure.
				collectResult = message.collect("zaldario", parser.getCates().get(position).getId(),MyZaldarioActivity.this,userkey,2);
				return null;
			}

			@Override
			protected void onPostExecute(Void result){
				 super.onPostExecute(result); 
				 if((collectResult!=null)&&(collectResult.isSucess())){
					 // The id at position must be read before remove(position) moves later entries
					 // down; in the other order the next book's local copy would be deleted.
					 ContactHttpClient httpClient=new ContactHttpClient();  
					 httpClient.delect(parser.getCates().get(position).getId());
					 parser.getCates().remove(position);
					 // Called after the removal, so the rewritten saved list no longer holds the
					 // deleted book.
					 delectLocalBook();
					 if(parser.getCates().size()==0){
							grid.setVisibility(View.GONE);
							TextView emptyTip=(TextView) findViewById(R.id.yy);
							emptyTip.setVisibility(View.VISIBLE);
							emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
					 }
					 adapter.notifyDataSetChanged();
				 }else{
					 Toast.makeText(MyZaldarioActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				 }
			}
		}.execute();
	}

	// Rewrites the locally saved collection list with the remaining books.
	private void delectLocalBook() {
		// Runs only while books remain, so removing the last book leaves the saved list unchanged.
		if(parser.getCates().size()!=0){
			JSONObject json=new JSONObject();
			try
			{
				json.put("total_num", 1);
				JSONArray books=new JSONArray();
				// Each remaining book becomes one JSON object in list order under books; its
				// summary is stored under recommend and its update time under udate.
				for (CateDetail cate : parser.getCates())
				{
					JSONObject book=new JSONObject();
					book.put("title", cate.getTitle());
					book.put("recommend", cate.getSummer());
					book.put("id", cate.getId());
					book.put("img", cate.getImg());
					book.put("author", cate.getAuthor());
					book.put("type", cate.getType());
					book.put("udate", cate.getUpdateTime());
					books.put(book);
				}
				json.put("books", books);
				ContactHttpClient httpClient=new ContactHttpClient();  
				httpClient.save("http://bookapp.example/api/collectBooks", json.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();	 
			}
		}
	}

	
}
