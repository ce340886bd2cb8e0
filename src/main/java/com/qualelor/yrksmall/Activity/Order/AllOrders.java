/*
 * Shows the signed-in user's orders as five tabs, where a RadioGroup picks which order fragment
 * fills R.id.container. onCreate reads the server prefix and timeout from SysApplication and the
 * user id and token from the "user" preferences, then starts an order-list request through
 * initData. It then opens the tab named by the "flag" intent extra. After that, onCheckedChanged
 * swaps fragments and restyles the tabs. Both the back key and the up button depend on the
 * intentflageditor created in onCreate, and they store "4" under "flag" in the "intentflag"
 * preferences before leaving.
 */
package com.qualelor.yrksmall.Activity.Order;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.Fragment.OrderFrag_All;
import com.qualelor.yrksmall.Fragment.OrderFrag_GetGoods;
import com.qualelor.yrksmall.Fragment.OrderFrag_Pay;
import com.qualelor.yrksmall.Fragment.OrderFrag_Say;
import com.qualelor.yrksmall.Fragment.OrderFrag_WaitGet;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOrders extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener {


    /**
     * Holds the "user" preferences only long enough to read the id and token; onCreate then
     * rebinds it to "intentflag", which it refers to from then on.
     */
    private SharedPreferences mySharedPreferences;
    private String id ;
   private String authtoken ;
    /**
     * Prefix joined to "/InterFace/Order.aspx" in initData; outTime below is passed unchanged to
     * HttpUtils.configTimeout.
     */
    private String httpHead;
    private int outTime;
    /**
     * Rebuilt for every change, because a committed FragmentTransaction cannot be committed again;
     * onCreate and onCheckedChanged each begin a fresh one.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Editor on the "intentflag" preferences, created in onCreate, so the back and up handlers
     * work only after onCreate has run.
     */
    private  SharedPreferences.Editor intentflageditor;
    /**
     * Reports this screen to the MobclickAgent analytics as page "AllOrders"; onPause closes the
     * same page name, so the two names must stay equal.
     */
    protected void onResume() {
    	super.onResume();
		MobclickAgent.onPageStart("AllOrders");
		MobclickAgent.onResume(this);
	} 
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AllOrders");
		MobclickAgent.onPause(this);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_orders);
        SysApplication.getInstance().addActivity(this);
        SysApplication sysApplication = SysApplication.getInstance();
        httpHead = sysApplication.getHttpHead();
        outTime = sysApplication.getOutTime();
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("我的订单");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mySharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // The id is null when no "userid" was stored, while the token falls back to an empty
        // string; both go into initData unchecked.
        id = mySharedPreferences.getString("userid", null);
        authtoken = mySharedPreferences.getString("authtoken","");
        
        // The request is asynchronous, so tab setup below carries on without waiting for the
        // response.
        initData(id,authtoken);
      
        mySharedPreferences = getSharedPreferences("intentflag",
                Context.MODE_PRIVATE);
        intentflageditor = mySharedPreferences.edit();
        // Maps the extra to a tab: -1 (also the default when the extra is absent) opens child 0, 0
        // opens child 1, 1 opens child 2, 3 opens child 3 and 4 opens child 4. Any other value,
        // such as 2, matches no branch, so no tab is checked, no listener is attached and no
        // fragment is added.
        int flag = getIntent().getIntExtra("flag", -1);
        if(flag==-1){
            // The tab is checked before the listener is attached, so this first check does not
            // reach onCheckedChanged; the branch therefore colours the tab and adds its fragment
            // itself.
            RadioGroup order_menu = (RadioGroup) findViewById(R.id.radiogp);
            ((RadioButton) order_menu.getChildAt(0)).setChecked(true);
            ((RadioButton) order_menu.getChildAt(0)).setTextColor(getResources().getColor(R.color.indexwhite));
            order_menu.setOnCheckedChangeListener(this);
            ImageView imageView = (ImageView) findViewById(R.id.rg0);
            // The first-open marker is set to a colour resource, whereas onCheckedChanged uses the
            // circlelayout_bg drawable for the selected marker.
            imageView.setImageResource(R.color.indexwhite);
            OrderFrag_All fg1  = new OrderFrag_All();
            fragmentTransaction = getFragmentManager().beginTransaction();
            // Uses add rather than replace because the container holds nothing yet when the
            // activity is first created; a recreated one keeps the fragment it restored.
            if (savedInstanceState == null) fragmentTransaction.add(R.id.container, fg1);
            fragmentTransaction.commit();
        }else if(flag==0){
            RadioGroup order_menu =(RadioGroup) findViewById(R.id.radiogp);
            ((RadioButton) order_menu.getChildAt(1)).setChecked(true);
            ((RadioButton) order_menu.getChildAt(1)).setTextColor(getResources().getColor(R.color.indexwhite));
            order_menu.setOnCheckedChangeListener(this);
            ImageView imageView = (ImageView) findViewById(R.id.rg1);
            imageView.setImageResource(R.color.indexwhite);
            OrderFrag_Pay fg1 = new OrderFrag_Pay();
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (savedInstanceState == null) fragmentTransaction.add(R.id.container, fg1);
            fragmentTransaction.commit();
        }
        else if(flag==1){
            RadioGroup order_menu = (RadioGroup) findViewById(R.id.radiogp);
            ((RadioButton) order_menu.getChildAt(2)).setChecked(true);
            ((RadioButton) order_menu.getChildAt(2)).setTextColor(getResources().getColor(R.color.indexwhite));
            order_menu.setOnCheckedChangeListener(this);
            ImageView imageView = (ImageView) findViewById(R.id.rg2);
            imageView.setImageResource(R.color.indexwhite);
            OrderFrag_GetGoods fg1 = new OrderFrag_GetGoods();
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (savedInstanceState == null) fragmentTransaction.add(R.id.container, fg1);
            fragmentTransaction.commit();
        }
        else if(flag==3){
            RadioGroup order_menu = (RadioGroup) findViewById(R.id.radiogp);
            ((RadioButton) order_menu.getChildAt(3)).setChecked(true);
            ((RadioButton) order_menu.getChildAt(3)).setTextColor(getResources().getColor(R.color.indexwhite));
            order_menu.setOnCheckedChangeListener(this);
            ImageView imageView = (ImageView) findViewById(R.id.rg3);
            imageView.setImageResource(R.color.indexwhite);
            OrderFrag_WaitGet fg1 = new OrderFrag_WaitGet();
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (savedInstanceState == null) fragmentTransaction.add(R.id.container, fg1);
            fragmentTransaction.commit();
        }
        else if(flag==4){
            RadioGroup order_menu = (RadioGroup) findViewById(R.id.radiogp);
            ((RadioButton) order_menu.getChildAt(4)).setChecked(true);
            ((RadioButton) order_menu.getChildAt(4)).setTextColor(getResources().getColor(R.color.indexwhite));
            order_menu.setOnCheckedChangeListener(this);
            ImageView imageView = (ImageView) findViewById(R.id.rg4);
            imageView.setImageResource(R.color.indexwhite);
            OrderFrag_Say fg1 = new OrderFrag_Say();
            fragmentTransaction = getFragmentManager().beginTransaction();
            if (savedInstanceState == null) fragmentTransaction.add(R.id.container, fg1);
            fragmentTransaction.commit();
        }
    }
  
    
	public void initData(String id, String authtoken) {
		 // Sends the same five values twice: once as POST body fields and once in the query
		 // string, which also carries status=0. Only page 1 with a page size of 5 is asked for.
		 final RequestParams params = new RequestParams();
			params.addBodyParameter("authtoken", authtoken);
			params.addBodyParameter("userid", id);
			params.addBodyParameter("mcode", "GetOrderList");
			params.addBodyParameter("page", "1");
	        params.addBodyParameter("pagesize", "5");
		    String url = this.httpHead+"/InterFace/Order.aspx?authtoken=" +authtoken+"&userid="+id+"&mcode=GetOrderList&page=1&pagesize=5&status=0";
	        HttpUtils http = new HttpUtils();
	        // The timeout comes from SysApplication and is applied to this single HttpUtils
	        // instance.
	        http.configTimeout(outTime);
			http.send(HttpRequest.HttpMethod.POST,
							url,
					params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onLoading(long total, long current,boolean isUploading) {
							super.onLoading(total, current, isUploading);

						}									
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {

						// The response must be a top-level JSON array of order objects; new
						// JSONArray throws if it is an object or malformed, and the catch below
						// swallows that.
						String allOrderJSON = stringResponseInfo.result;
                        JSONObject object ;
                        String orderId;
                        String orderStatus;
                        JSONArray dlist;
                        try{
                            ArrayList<ArrayList<String>> arrayLists = new ArrayList<ArrayList<String>>();
                            JSONArray array = new JSONArray(allOrderJSON);
                            for(int i =0 ;i<array.length();i++){
                                ArrayList<String> arrayChildList = new ArrayList<String>();
                                object = array.getJSONObject(i);
                                orderId=object.getString("orderId");
                                String orderprice = object.getString("TotalAmount");
                                orderStatus = object.getString("orderStatus");
                                dlist=object.getJSONArray("dlist");
                                // Each row has a fixed layout: index 0 is the status, 1 the order
                                // id, 2 the total amount, and indexes 3 onward hold one MainPic
                                // per item in dlist. For example, an order with two items gives
                                // five strings.
                                arrayChildList.add(0,orderStatus);
                                arrayChildList.add(1,orderId);
                                arrayChildList.add(2,orderprice);
                                // An empty dlist leaves the row at exactly three entries.
                                for(int j=0;j<dlist.length();j++){
                                    String mainpic = dlist.getJSONObject(j).getString("MainPic");
                                    arrayChildList.add(mainpic);
                                }
                                // The add at index i keeps rows in response order, because i
                                // always equals the current size of arrayLists.
                                arrayLists.add(i, arrayChildList);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }

						@Override
						public void onFailure(HttpException e, String msg) {
						
							
						}

						
					});
	        
		}
	
	 /**
	  * Tab switch handler: replace drops whatever fragment the container holds and puts in a new
	  * instance, so a tab's fragment state is not kept between switches. Each case colours the
	  * chosen label indexwhite and the other four lightgreen, and draws the ring only under the
	  * chosen tab. For example, checking R.id.shouhuo shows OrderFrag_GetGoods and rings rg2.
	  */
	 public void onCheckedChanged(RadioGroup group, int checkedId) {
		 fragmentTransaction = getFragmentManager().beginTransaction();
		    RadioButton all  = (RadioButton) findViewById(R.id.all);
	        RadioButton pay  = (RadioButton) findViewById(R.id.pay);
	        RadioButton getGoods  = (RadioButton) findViewById(R.id.shouhuo);
	        RadioButton waitget  = (RadioButton) findViewById(R.id.waitget);
	        RadioButton say  = (RadioButton) findViewById(R.id.say);
		    ImageView ll0 = (ImageView) findViewById(R.id.rg0);
	        ImageView ll1 = (ImageView) findViewById(R.id.rg1);
	        ImageView ll2 = (ImageView) findViewById(R.id.rg2);
	        ImageView ll3 = (ImageView) findViewById(R.id.rg3);
	        ImageView ll4 = (ImageView) findViewById(R.id.rg4);
	        // An id that matches no case leaves the transaction begun but never committed, so
	        // nothing on screen changes.
	        switch(checkedId){
	        case R.id.all:
	        	 OrderFrag_All fg  = new OrderFrag_All();
	             fragmentTransaction.replace(R.id.container, fg);
	             fragmentTransaction.commit();	
	             all.setTextColor(getResources().getColor(R.color.indexwhite));
	             pay.setTextColor(getResources().getColor(R.color.lightgreen));
	             getGoods.setTextColor(getResources().getColor(R.color.lightgreen));
	             waitget.setTextColor(getResources().getColor(R.color.lightgreen));
	             say.setTextColor(getResources().getColor(R.color.lightgreen));
	             ll0.setImageResource(R.drawable.circlelayout_bg);
	            
	             // Resource id 0 clears the image, which hides the marker under tabs that are not
	             // selected.
	             ll1.setImageResource(0);
	            
	             ll2.setImageResource(0);
	             
	             ll3.setImageResource(0);
	             
	             ll4.setImageResource(0);
	            
	        	break;
	        case R.id.pay:
	        	 OrderFrag_Pay fg1  = new OrderFrag_Pay();
	             fragmentTransaction.replace(R.id.container, fg1);
	             fragmentTransaction.commit();
		             all.setTextColor(getResources().getColor(R.color.lightgreen));
		             pay.setTextColor(getResources().getColor(R.color.indexwhite));
		             getGoods.setTextColor(getResources().getColor(R.color.lightgreen));
		             waitget.setTextColor(getResources().getColor(R.color.lightgreen));
		             say.setTextColor(getResources().getColor(R.color.lightgreen));
		             ll0.setImageResource(0);
		             ll1.setImageResource(R.drawable.circlelayout_bg);
		             ll2.setImageResource(0);
		             ll3.setImageResource(0);
		             ll4.setImageResource(0);
	        	break;
	        // The radio ids do not follow the class names in order: shouhuo shows
	        // OrderFrag_GetGoods under marker rg2, and waitget shows OrderFrag_WaitGet under rg3.
	        case R.id.shouhuo:
	        	 OrderFrag_GetGoods fg2  = new OrderFrag_GetGoods();
	             fragmentTransaction.replace(R.id.container, fg2);
	             fragmentTransaction.commit();
	        	waitget.setTextColor(getResources().getColor(R.color.lightgreen));
	             all.setTextColor(getResources().getColor(R.color.lightgreen));
	             pay.setTextColor(getResources().getColor(R.color.lightgreen));
	             getGoods.setTextColor(getResources().getColor(R.color.indexwhite));
	             say.setTextColor(getResources().getColor(R.color.lightgreen));
	             ll3.setImageResource(0);
	             ll1.setImageResource(0);
	             ll0.setImageResource(0);
	             ll2.setImageResource(R.drawable.circlelayout_bg);
	             ll4.setImageResource(0);
	   	
	        	break;
	        case R.id.waitget:
	        	 OrderFrag_WaitGet fg3  = new OrderFrag_WaitGet();
	             fragmentTransaction.replace(R.id.container, fg3);
	             fragmentTransaction.commit();
		             pay.setTextColor(getResources().getColor(R.color.lightgreen));
		             getGoods.setTextColor(getResources().getColor(R.color.lightgreen));
		             all.setTextColor(getResources().getColor(R.color.lightgreen));
		             waitget.setTextColor(getResources().getColor(R.color.indexwhite));
		             say.setTextColor(getResources().getColor(R.color.lightgreen));
		             ll1.setImageResource(0);
		             ll2.setImageResource(0);
		             ll0.setImageResource(0);
		             ll3.setImageResource(R.drawable.circlelayout_bg);
		             ll4.setImageResource(0);
	        	break;
	        // The last tab, say, maps to OrderFrag_Say and marker rg4, which matches child 4 and
	        // flag 4 in onCreate.
	        case R.id.say:
	        OrderFrag_Say fg4  = new OrderFrag_Say();
            fragmentTransaction.replace(R.id.container, fg4);
            fragmentTransaction.commit();
            pay.setTextColor(getResources().getColor(R.color.lightgreen));
            getGoods.setTextColor(getResources().getColor(R.color.lightgreen));
            all.setTextColor(getResources().getColor(R.color.lightgreen));
            say.setTextColor(getResources().getColor(R.color.indexwhite));
            waitget.setTextColor(getResources().getColor(R.color.lightgreen));
            ll1.setImageResource(0);
            ll2.setImageResource(0);
            ll0.setImageResource(0);
            ll4.setImageResource(R.drawable.circlelayout_bg);
            ll3.setImageResource(0);
	        	break;
	        	
	        }
	    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
    	switch (menuItem.getItemId()) {
		case android.R.id.home:
			// ISINDEX defaults to true, so a caller that does not set it just gets finish(); only
			// an explicit false writes the flag first.
			if(getIntent().getBooleanExtra("ISINDEX", true)){
				finish();
			}else{
				 // On commit, clear() removes every key in "intentflag" before "flag" is put, so
				 // "4" is the only value left in that file.
				 intentflageditor.clear();
				    intentflageditor.putString("flag", "4");
				    intentflageditor.commit();
				finish();
			}
			break;
		default:
			break;
		}
		// Returns the superclass result, so the up press is still passed on after finish has been
		// called.
		return super.onOptionsItemSelected(menuItem);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens Index after storing flag "4". Returning true consumes the key, so the
		// default back handling, which would finish this activity, does not run.
		if(keyCode ==KeyEvent.KEYCODE_BACK ){
			Intent intent =new Intent();
			intent.setClass(this,Index.class);
			intentflageditor.clear();
		    intentflageditor.putString("flag", "4");
		    intentflageditor.commit();
			// This does not call finish(), so whether AllOrders stays in the task depends on how
			// Index is launched.
			startActivity(intent);
			return true;
		}
		// Other keys, such as volume, get the default handling.
		return super.onKeyDown(keyCode, event);
	}


}
