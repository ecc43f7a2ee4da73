package com.lordelia.shqzyfw.android.provider;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.lordelia.shqzyfw.android.bean.CommonBean;
import com.lordelia.shqzyfw.android.message.SyncBaseDataMessage;
import com.lordelia.shqzyfw.android.reciver.SyncBaseDataReceiver;

import java.util.HashMap;
import java.util.List;

public class SyncBaseDataService extends IntentService {

	private SyncBaseDataReceiver syncBaseDataReceiver;
	
	public SyncBaseDataService() {
		super("EventDataSyncService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Listens for the same fail action this service broadcasts, once for all starts; onDestroy
		// unregisters it.
		if (syncBaseDataReceiver == null) {
			syncBaseDataReceiver = new SyncBaseDataReceiver();
			IntentFilter baseDataIntentFilter = new IntentFilter("com.lordelia.shqzyfw.android.basedata.fail");
			registerReceiver(syncBaseDataReceiver, baseDataIntentFilter);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			String accessToken = intent.getStringExtra("accessToken");
			String ipPort = intent.getStringExtra("ipPort");
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("access_token", accessToken);
			
			
			HttpRequest httpRequest = HttpRequest.post(ipPort+":9191/mshqwggl/api/sync/data").form(data);
			// Any non-200 status broadcasts failure and leaves the existing rows untouched.
			if(httpRequest != null && httpRequest.code() == 200){
				String result = httpRequest.body();
				Gson gson = new Gson();
				SyncBaseDataMessage msg = gson.fromJson(result, SyncBaseDataMessage.class);
				
				if(msg != null && msg.getLists() != null){
					WGGLDatabase baseDataDatabase = new WGGLDatabase(this);
					SQLiteDatabase db = baseDataDatabase.getWritableDatabase();
					save(msg.getLists(),db);
				}else{
					Intent failIntent = new Intent("com.lordelia.shqzyfw.android.basedata.fail");
					sendBroadcast(failIntent);
				}
			}else{
				Intent failIntent = new Intent("com.lordelia.shqzyfw.android.basedata.fail");
				sendBroadcast(failIntent);
			}
		}catch(Exception e){
			Intent failIntent = new Intent("com.lordelia.shqzyfw.android.basedata.fail");
			sendBroadcast(failIntent);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(syncBaseDataReceiver != null){
			unregisterReceiver(syncBaseDataReceiver);
		}
	}
	
	/**
	 * 保存打包数据
	 * @param list
	 * @param db
	 */
	private void save(List<CommonBean> list,SQLiteDatabase db){
		String sql = "insert into base_data("+WGGLContract.BaseDataColumns.TYPE + "," +
				WGGLContract.BaseDataColumns.CODE + "," + WGGLContract.BaseDataColumns.NAME + "," +
				WGGLContract.BaseDataColumns.EXTRA_1 + "," + WGGLContract.BaseDataColumns.EXTRA_2 +") " +
				"values(?,?,?,?,?)";
		
		SQLiteStatement stat = db.compileStatement(sql);
		// The old rows are cleared and all inserts made in one transaction, so the table holds only
		// the latest response, or the old rows when an insert fails. The database is closed at the
		// end, so db must not be reused afterwards.
		db.beginTransaction();
		try {
			db.delete("base_data", null, null);
			for(CommonBean b:list){
				stat.bindLong(1, b.type);
				stat.bindString(2, b.key);
				stat.bindString(3, b.value);
				// bindString rejects null, so missing extras are stored as empty strings; a null
				// key or value throws and rolls the transaction back.
				stat.bindString(4, b.extra1 == null ? "" : b.extra1);
				stat.bindString(5, b.extra2 == null ? "" : b.extra2);
				stat.executeInsert();
				
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			stat.close();
			db.close();
		}
	}
}
