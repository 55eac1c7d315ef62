/*
 * Shows the user's scanned books in a grid inside a parent activity, with a count in the parent's
 * header. getScanBooks fetches the list in the background with the stored userkey and keeps it in
 * parser. Every handler reads that same list, and delScan changes it in place. The scan button
 * starts a capture screen from the grandparent activity, and scanView takes a scanned string,
 * sends it to the server and reloads on success. A long press toggles the adapter's remove mode.
 * In that mode a tap asks before deleting the book; otherwise a tap opens a detail screen.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.MyBookAdapter;
import com.zaldario.reading.entity.CateDetailList.CateDetail;
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

public class MyNetZaldarioActivity extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener
{
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private MyBookAdapter adapter;
	private GridView grid;
	/**
	 * Holds the last list that loaded; setNum, setGrid, onItemClick and delScan all read its
	 * getCates(), so it must be non-null before any of them runs.
	 */
	private CateDetailList parser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_net_zaldario);
		initView();
		// Runs after initView because its onPreExecute uses the grid that initView looks up.
		getScanBooks();
	}
	
	/**
	 * Sets the parent's header to the bare title; setGrid or setNum add the count once a list
	 * exists. The activity must sit in a parent whose view holds my_books_text.
	 */
	private void initView() {
		grid=(GridView) findViewById(R.id.grid_view);
		findViewById(R.id.scan_btn).setOnClickListener(this);
		((TextView)getParent().findViewById(R.id.my_books_text)).setText("我的掌上书房");
	}
	
	/**
	 * Rewrites the header with the current list size, so two remaining books show the title
	 * followed by (2).
	 */
	public void setNum(){
		((TextView)getParent().findViewById(R.id.my_books_text)).setText("我的掌上书房("+parser.getCates().size()+")");
	}
	
	public void getScanBooks(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute()
			{
				// The grid stays hidden and the progress view shown until onPostExecute reverses
				// both, whatever the result.
				grid.setVisibility(View.GONE);
				findViewById(R.id.progressing).setVisibility(View.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params)
			{
				
				FlyMessage message = new FlyMessage(MyNetZaldarioActivity.this);
				UserPreference.ensureIntializePreference(MyNetZaldarioActivity.this);
				String userkey=UserPreference.read("userkey", "");
				// A failed reload keeps the list the grid still shows.
				CateDetailList list = message.getMyscanBookList(userkey);
				if (list != null) parser = list;
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				grid.setVisibility(View.VISIBLE);
				findViewById(R.id.progressing).setVisibility(View.GONE);
				// If no list has ever loaded, parser is still null: the grid is shown without an
				// adapter and the empty tip keeps its state.
				if (parser != null && parser.getCates() != null)
				{
					if (parser.getCates().size() > 0)
					{
						findViewById(R.id.yy).setVisibility(View.GONE);
						// Each successful reload builds a fresh adapter and refreshes the header
						// count through setGrid.
						setGrid();
					} else
					{
						// An empty list hides the grid again and shows the empty tip at 18dip.
						grid.setVisibility(View.GONE);
						TextView emptyTip=(TextView) findViewById(R.id.yy);
						emptyTip.setVisibility(View.VISIBLE);
						emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
					}
				}

			}

		}.execute();
	}
	
	private void setGrid(){
		((TextView)getParent().findViewById(R.id.my_books_text)).setText("我的掌上书房("+parser.getCates().size()+")");
		// Spacing scales with display density and is cast to int: at density 1.5 the horizontal
		// gap is 15px and the vertical -7.5 becomes -7, so rows overlap slightly.
		grid.setHorizontalSpacing((int) (10 * Utils.getDensity(this)));
		grid.setVerticalSpacing((int) (-5 * Utils.getDensity(this)));
		// These new params replace the ones from the layout, so the rule placing the grid above
		// the scan button is added here; at density 1.5 the margins are 30, 15, 30 and 30 px.
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins((int) (20 * Utils.getDensity(this)),
				(int) (10 * Utils.getDensity(this)),
				(int) (20 * Utils.getDensity(this)),
				(int) (20 * Utils.getDensity(this)));
		params.addRule(RelativeLayout.ABOVE, R.id.scan_btn);
		grid.setLayoutParams(params);
		adapter = new MyBookAdapter(this, parser.getCates(),false);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
	
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Each long press flips remove mode; returning true consumes the press so it does not also
		// fire onItemClick.
		if(adapter.getIsRemove()){
			adapter.setRemoveMode(false);
		}else{
			adapter.setRemoveMode(true);
		}
		
		return true;
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.scan_btn){
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Started from the grandparent activity, so that activity receives the capture result;
			// this class takes scanned text through scanView.
			this.getParent().getParent().startActivityForResult(intent,0);
		}
		
		
	}
	
	public void scanView(final String scan) {
		new AsyncTask<Void, Void, Void>() {
			// Each task keeps its own result, so a later one cannot reset it before it is handled.
			private boolean isSuccess;

			@Override
			protected void onPreExecute(){
				isSuccess=false;
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				FlyMessage message = new FlyMessage(MyNetZaldarioActivity.this);
				Log.v("3333333333", scan);
				// A true result reloads the whole list through getScanBooks rather than adding the
				// book locally; false shows a short toast.
				isSuccess = message.scan(scan);
				return null;
			}

			@Override
			protected void onPostExecute(Void result){
				 super.onPostExecute(result); 
				 if(isSuccess){
					 getScanBooks();
				 }else{
					 Toast.makeText(MyNetZaldarioActivity.this, "未搜索到该书籍", Toast.LENGTH_SHORT).show();
				 }
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		if(adapter.getIsRemove()){
			// The dialog is built on the parent activity, in which this activity is embedded.
			Dialog alertDialog = new AlertDialog.Builder(this.getParent()).
		              setTitle("提示").
		              setMessage("确定要删除该书单吗？").
		              setIcon(R.drawable.ic_launcher).
		              setNeutralButton("确定", new DialogInterface.OnClickListener() {				 
		                  @Override
		                  public void onClick(DialogInterface dialog, int which) { 
		                	  delScan(position);
		                  }
		              }).
		              setPositiveButton("取消",null).
		              create();
		          alertDialog.show();
		}else{
			// Outside remove mode the title, the image address under the key url, and the id go to
			// DoupanActivity.
			Intent intent=new Intent(MyNetZaldarioActivity.this,DoupanActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("name", parser.getCates().get(position).getTitle());
			bundle.putString("url", parser.getCates().get(position).getImg());
			bundle.putString("id", parser.getCates().get(position).getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}

		
	}
	
	/**
	 * The item is removed locally only after delscan reports success. The book is the one at the
	 * position captured when the dialog opened, taken at confirmation.
	 */
	private void delScan(final int position) {
		// The entry is fetched before the task starts, and the later removal goes by this object
		// rather than by index.
		final CateDetail book = parser.getCates().get(position);
		new AsyncTask<Void, Void, Void>() {
			private boolean isSuccess;

			@Override
			protected void onPreExecute(){
				isSuccess=false;
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				FlyMessage message = new FlyMessage(MyNetZaldarioActivity.this);
				isSuccess=message.delscan(book.getId());
				return null;
			}

			@Override
			protected void onPostExecute(Void result){
				 super.onPostExecute(result); 
				 if(isSuccess){
					 // The header count and the empty tip are updated only after the server
					 // confirms the delete.
					 parser.getCates().remove(book);
					 setNum();
					 if(parser.getCates().size()==0){
							grid.setVisibility(View.GONE);
							TextView emptyTip=(TextView) findViewById(R.id.yy);
							emptyTip.setVisibility(View.VISIBLE);
							emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
					 }
					 adapter.notifyDataSetChanged();
				 }else{
					 Toast.makeText(MyNetZaldarioActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				 }
			}
		}.execute();
	}

}
