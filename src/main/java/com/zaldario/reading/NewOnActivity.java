/*
 * Shows a list of book categories under a search box and, when setView2 is called for a category,
 * swaps the container for a detail screen whose books load in the background and can be toggled
 * between a grid and a list. The container all holds one child at a time: view1 is built once and
 * re-added whenever the user goes back, while view2 is inflated anew for each category. Each
 * detail view keeps its fetched books in parser1 and its binding state in gridBound, listBound and
 * which, all reset by setView2. gotoFirst lets a caller return from the detail view to the
 * category list.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.adapter.CateGroryAdapter;
import com.zaldario.reading.adapter.SpecialGridAdapter;
import com.zaldario.reading.adapter.SpecialListAdapter;
import com.zaldario.reading.entity.CateDList;
import com.zaldario.reading.entity.CateGroryParser;
import com.zaldario.reading.entity.CateGroryParser.Cate;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.Utils;

public class NewOnActivity extends Activity implements OnClickListener{
	private CateGroryParser parser;
	private RelativeLayout all;
	private View view1,view2,view3;
	private Button rightBtn;
	private GridView grid;
	private ListView list;
	/**
	 * Display mode of the detail view: 1 shows the grid and any other value the list. setView2
	 * resets it to 1, and the right button flips it between 1 and 2.
	 */
	private int which=1;
	/**
	 * Books of the current category. It is null until an answer arrives for the detail view still
	 * showing, so binding waits for it.
	 */
	private CateDList parser1;
	private ListView listView;
	/**
	 * These record whether the grid or list adapter is already bound for the current detail view.
	 * setView2 clears them, and parser1, so a new category binds fresh adapters once its data has
	 * come.
	 */
	private boolean gridBound,listBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_catory);
		// Without a network nothing is inflated or fetched, so the layout stays as inflated and
		// gotoFirst returns false because view2 is null.
		if(Utils.hasNetwork(this)){
			initView1();
			getCateDetailList();
		}
	}

	private void initView1() {
		all=(RelativeLayout) findViewById(R.id.all_layout);
		view1=getLayoutInflater().inflate(R.layout.new_catory, null);
		listView=(ListView) view1.findViewById(R.id.catory_list11);
		View view=getLayoutInflater().inflate(R.layout.search_layout, null);
		// The search box is added as a list header, so it scrolls together with the categories.
		listView.addHeaderView(view);
		final EditText et=(EditText) view.findViewById(R.id.search_edit);
		
		et.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP runs one search per Enter press instead of one for each
				// of the down and up events, and empty text is ignored. Returning false lets the
				// EditText handle the key as usual as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {   
					String search=et.getText().toString();  
					if(search!=null && !search.equals("")){  
						hideKeyboard(et);
						// The box is cleared before leaving, so coming back to this screen shows
						// an empty search field.
						et.setText("");
						Intent intent=new Intent(NewOnActivity.this,SearchActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("search", search);
						
						intent.putExtras(bundle);
						startActivity(intent);
					}
	            }  
	            return false ; 
			}
		});
		
		all.addView(view1);
		
	}

	
	private void hideKeyboard(EditText edit) {
		InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The given field's window token tells the input method manager which window's soft
		// keyboard to close; 0 passes no extra hide flags.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		
	}

	private void getCateDetailList() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage msg=new FlyMessage(NewOnActivity.this);
				// parser is written on the background thread and read in onPostExecute on the UI
				// thread, after doInBackground has returned.
				parser=msg.getCates();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(parser!=null){
					
					setCateDetailList();
				}else{
					// On failure only the spinner is hidden and a toast is shown; the category
					// list gets no adapter.
					findViewById(R.id.progressing).setVisibility(View.GONE);
					Toast.makeText(NewOnActivity.this, "获取数据出错", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		};
		task.execute();
	}

	private void setCateDetailList() {
		findViewById(R.id.progressing).setVisibility(View.GONE);  
		// all is made visible here, once the categories have arrived.
		all.setVisibility(View.VISIBLE);
		CateGroryAdapter adapter=new CateGroryAdapter(NewOnActivity.this,parser.getCds(),listView);
		listView.setAdapter(adapter);
	}

	public void setView2(String name,String id,Cate c) {
		// Clearing these before the new request means neither a toggle nor a late answer for this
		// category reuses the previous category's adapters or data.
		gridBound=false;
		listBound=false;
		parser1=null;
		which=1;
		all.removeAllViews();
		view2=getLayoutInflater().inflate(R.layout.new_catory_detail, null);
		rightBtn=(Button) view2.findViewById(R.id.topbar_btn_right);
		rightBtn.setBackgroundResource(R.drawable.btn_layout_grid_2);
		// Button size is 57 by 26 scaled by Utils.getPhoneHDensity, so a value of 2.0 gives 114 by
		// 52 px, with a raw 15 px right margin.
		LayoutParams lp3=new LayoutParams((int) (Utils.getPhoneHDensity(NewOnActivity.this) * 57), (int) (Utils.getPhoneHDensity(NewOnActivity.this) * 26));
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		lp3.setMargins(0, 0, 15, 0);
		rightBtn.setLayoutParams(lp3);
		TextView t1=(TextView) view2.findViewById(R.id.text1);
		TextView t2=(TextView) view2.findViewById(R.id.text2);
		t1.setText("分类"+"   >   ");  
		// Text size is 9 times Utils.getTextSize, truncated to an int; a factor of 1.5 gives 13
		// dip.
		t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((int) (9 * Utils.getTextSize(NewOnActivity.this)))); 
		t2.setText(c.getName());
		t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,((int) (9 * Utils.getTextSize(NewOnActivity.this)))); 
		grid=(GridView) view2.findViewById(R.id.grid_view);
		list=(ListView) view2.findViewById(R.id.article_list);
		t1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				all.removeAllViews();
				all.addView(view1);
				
			}
		});
		// The category named exactly "全部" is requested with type "1" and every other name with
		// "2"; id is passed on unchanged.
		if(c.getName().equals("全部")){
			getCateDetailById("1",id);
		}else{
			getCateDetailById("2",id);
		}
		
		// Each click flips which between 1 and 2 and applies it at once. Before the data has come,
		// this only switches visibility and the button icon.
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(which==1){
					which=2;
					setCateDetailList1(which);
				}else{
					which=1;
					setCateDetailList1(which);
				}
			}
		});
		all.addView(view2);
		
	}

	private void getCateDetailById(final String cateId,final String id) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// The detail view this request is for: the answer for a category left before it came is
			// dropped.
			private final View forView=view2;
			private CateDList cates;
			
			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				FlyMessage msg=new FlyMessage(NewOnActivity.this);
				cates=msg.getCatesById(cateId,id);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null answer leaves the detail view empty with no message. Otherwise the
				// current mode, which is the grid unless the user has toggled, is bound and shown.
				if(cates!=null&&forView==view2){
					parser1=cates;
					setCateDetailList1(which);
				}
				
			}
			
		};
		task.execute();
		
	}

	private void setCateDetailList1(int which) {
		// The parameter shadows the field. Mode 1 shows the grid and puts the list icon on the
		// button; any other value shows the list with the grid icon.
		if(which==1){
			grid.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			rightBtn.setBackgroundResource(R.drawable.btn_layout_list_2);
			setGridList();
		}else{
			grid.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_layout_grid_2);
			setListList();
		}
		
	}

	private void setGridList() {
		// Adapter and listener are bound once per detail view, when its data has come. Later
		// toggles only switch visibility.
		if(!gridBound&&parser1!=null){
			SpecialGridAdapter adapter=new SpecialGridAdapter(NewOnActivity.this, parser1.getCates());
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Grid taps check the network first. position indexes parser1's books
					// directly, because the grid has no header.
					if (!Utils.hasNetwork(NewOnActivity.this)) {
						Toast.makeText(NewOnActivity.this, "当前网络不可用，请检查网络设置",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(NewOnActivity.this,
								ArticalSimpleDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", parser1.getCates()
								.get(position).getId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
					
				}
			});
			gridBound=true;
		}
		
		
	}

	private void setListList() {
		// Binding happens once per detail view, as in setGridList. List taps open the book without
		// checking the network.
		if(!listBound&&parser1!=null){
			SpecialListAdapter adapter=new SpecialListAdapter(NewOnActivity.this, parser1.getCates(),list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(NewOnActivity.this,
							ArticalSimpleDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", parser1.getCates()
							.get(position).getId());
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
			listBound=true;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		
		
	}

	// Returns to the category list if the detail view is showing; true when it did so
	public boolean gotoFirst() {
		boolean wentBack=false;
		// isShown is false once view2 has been removed from all, so a second call after going back
		// returns false.
		if(view2!=null && view2.isShown()){
			wentBack=true;
			all.removeAllViews();
			all.addView(view1);
		}
		return wentBack;
	}

}
