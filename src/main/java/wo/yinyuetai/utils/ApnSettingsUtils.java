/*
 * Reads and changes access point settings through the telephony carriers content provider. addAPN
 * inserts a fixed row, searchAPN finds a matching row id, changeCurrentAPN makes an id the
 * preferred one, and currentAPN reads the preferred entry's apn name. Each method except searchAPN
 * catches provider exceptions, so only searchAPN lets them reach the caller.
 */
package wo.yinyuetai.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ApnSettingsUtils {

	public static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	public static final Uri CURRENT_APN_URI =  Uri.parse("content://telephony/carriers/current");

	/**
	 * 添加APN 
	 * @param mContext
	 */
	public static void addAPN(Context mContext){
		// All values are fixed strings and current is set to 1; a failed insert is only printed,
		// so the caller gets no sign of it.
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		//名称
		cv.put("name", "音悦Tai 3GWAP设置");
		//APN
		cv.put("apn", "3gwap");
		cv.put("numeric","46001");
		cv.put("mcc", "460");
		cv.put("mnc", "01");
		//代理
		cv.put("proxy", "10.0.0.172");
		//端口
		cv.put("port", "80");
		// 验证
		cv.put("authtype", "PAP");
		//APN 类型
		cv.put("type", "default");
		//设置current 是1(在使用) 0 (停用) 
		cv.put("current", 1);
		try {
			cr.insert(APN_TABLE_URI, cv);
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
     
	}
	/**
	 * 设置首选APN
	 * @param mContext
	 * @param _id
	 */
	public static void changeCurrentAPN(Context mContext, String _id) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		// The row whose _id is given becomes the preferred entry; a failure is only printed.
		cv.put("apn_id", _id);
		try {
			cr.update(PREFERRED_APN_URI, cv, null, null);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	/**
	 * 获取当前首选APN的名称
	 * @param mContext
	 * @return
	 */
	public static String currentAPN(Context mContext){
		String apn ="";
		// When Helper.hasJellyBean() is true the provider is not queried at all and the fixed name
		// is returned.
		if(Helper.hasJellyBean()){
			apn ="3gnet";
		}else{
			Cursor cursor_current = null;
			try {
				apn = "";
               cursor_current = mContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			
				// If several rows come back, the last row's apn wins; no rows, a null cursor or
				// any exception give the empty string.
				while (cursor_current != null && cursor_current.moveToNext()) {
					cursor_current.getString(cursor_current.getColumnIndex("_id"));
					 apn = cursor_current.getString(cursor_current.getColumnIndex("apn"));
				}
				if (cursor_current != null) {
					cursor_current.close();
				}
			} catch (Exception e) {
				apn = "";
			}
		}
		return apn;
	}
	
	/**
	 * 检索APN 看返回是否有数据
	 * @param mContext
	 * @param where
	 * @return
	 */
	public static String searchAPN(Context mContext , String where){
		Cursor cursor_search = mContext.getContentResolver().query(APN_TABLE_URI, null,where, null, null);
		while (cursor_search != null && cursor_search.moveToNext()) {
			String id = cursor_search.getString(cursor_search.getColumnIndex("_id"));
			//检索 proxy
			cursor_search.getString(cursor_search.getColumnIndex("proxy"));
			cursor_search.getString(cursor_search.getColumnIndex("apn"));
			cursor_search.getString(cursor_search.getColumnIndex("current"));
			//检索APN的类型
			String type= cursor_search.getString(cursor_search.getColumnIndex("type"));
			
			//判断如果APN 不存在则是返回null);
			if(!StringUtils.isEmpty(id) && !"mms".equals(type)){
				cursor_search.close();
				return id;
			}
			
		}
		//关闭资源
		if (cursor_search != null) {
			cursor_search.close();
		}
		return null;
		
	}
	
}
