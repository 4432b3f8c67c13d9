/*
 * Stores the offline-download list and the play history in a local SQLite database with two
 * tables, mvdt and playht. The constructor opens the database at once, through a nested helper
 * that creates the tables and replays upgrade statements. The public methods synchronize on this
 * instance and share one connection. Rows are saved with a text timestamp and read back newest
 * first, and a play-history insert first trims the oldest entry once the configured limit is
 * reached.
 */
package wo.yinyuetai.data.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import wo.yinyuetai.data.DownloadMvEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.utils.Config;
import wo.yinyuetai.utils.Helper;
import wo.yinyuetai.utils.StringUtils;

public class DatabaseManager {

	/**
	 * close() sets this to null and the methods use it without a null check, so open() must run
	 * again before any further call.
	 */
	private SQLiteDatabase _db;
	private DBOpenHelper dbHelper;
	private static final String DATABASE_NAME = "yinyuetai.db";
	private static final String TAG = "DatabaseManager";

	public DatabaseManager(Context context) {
		dbHelper = new DBOpenHelper(context, DATABASE_NAME, null, DB_VERSION);
		open();
	}

	/**
	 * Prefers a writable connection and falls back to a read-only one, in which case the write
	 * methods cannot succeed. If the read-only open also fails, the SQLiteException propagates to
	 * the caller.
	 */
	public void open() throws SQLiteException {
		try {
			_db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			_db = dbHelper.getReadableDatabase();
		}
	}

	public void close() {
		if (_db != null) {
			_db.close();
			_db = null;
		}
	}

	public synchronized boolean save() {
		return false;
	}

	/**
	 * videoId is not declared unique, so the updates and deletes below affect every row with the
	 * given videoId.
	 */
	private static final String[] CREATE = {
			"CREATE TABLE if not exists mvdt (Id integer primary key autoincrement,"
					+ "videoId varchar(10),title varchar(12),thumbnailPic varchar(20),url varchar(20),"
					+ "artistName varchar(20),videoSize INTEGER,loadStatus INTEGER,date varchar(20));",
			"CREATE TABLE if not exists playht (Id integer primary key autoincrement,"
					+ "videoId varchar(10),title varchar(12), thumbnailPic varchar(20),url varchar(20),"
					+ "date varchar(12),artistName varchar(12));", };

	/**
	 * 数据库升级，列出升级sql语句
	 */
	private static String[] UPDATE = {

	};

	/**
	 * Tracks the number of upgrade statements. With UPDATE empty it is 1, and adding two
	 * statements would make it 3, which makes SQLiteOpenHelper call onUpgrade on existing
	 * databases.
	 */
	private static final int DB_VERSION = UPDATE.length + 1;

	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		private static final String TAG = "DBOpenHelper";

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Exceptions are swallowed per statement, so one failing CREATE does not stop the
			// others.
			int sql_numbers = CREATE.length;
			for (int i = 0; i < sql_numbers; i++) {
				try {
					db.execSQL(CREATE[i]);
				} catch (Exception ex) {
				}
			}
			// A fresh database reaches the current schema by replaying every upgrade statement.
			onUpgrade(db, 1, DB_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs UPDATE[0] through UPDATE[newVersion - 2] whatever oldVersion is, so every
			// statement must be safe to run again. Going from 2 to 3, for example, reruns both
			// statements, and failures are ignored.
			int version = newVersion - 1;
			for (int i = 0; i < version; i++) {
				try {
					db.execSQL(UPDATE[i]);
				} catch (Exception ex) {
				}
			}
		}
	}

	public synchronized void saveMvdt(DownloadMvEntity item) {
		if (_db.isOpen()) {
			// This zero-padded format sorts chronologically as plain text, which the "order by
			// date" and min(date) queries rely on.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			_db.execSQL(
					"insert into mvdt(videoId,title,thumbnailPic,artistName,url,videoSize,loadStatus,date) values(?,?,?,?,?,?,?,?)",
					new Object[] { item.getVideoEntity().getId(),
							item.getVideoEntity().getTitle(),
							item.getVideoEntity().getThumbnailPic(),
							item.getVideoEntity().getArtistName(),
							item.getVideoEntity().getUrl(),
							item.getVideoSize(), item.getLoadStatus(), date });
		}
	}

	public synchronized void updateMvdt(DownloadMvEntity item) {
		// Writes nothing if no row has this videoId, so saveMvdt must have run first.
		if (_db.isOpen()) {
			_db.execSQL(
					"update mvdt set videoSize=?,loadStatus=? where videoId=?",
					new Object[] { item.getVideoSize(), item.getLoadStatus(),
							item.getVideoEntity().getId() });
		}
	}

	public synchronized void savePlayHis(VideoEntity item) {
		if (_db.isOpen()) {
			checkFull();// 播放历史达到上限时，删除最早的那条
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			_db.execSQL(
					"insert into playht(videoId,title,thumbnailPic,url,date,artistName) values(?,?,?,?,?,?)",
					new Object[] { item.getId(), item.getTitle(),
							item.getThumbnailPic(), item.getUrl(), date,
							item.getArtistName() });
		}
	}

	public synchronized void updatePlayHis(VideoEntity item) {
		if (_db.isOpen()) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			// Only refreshes the timestamp, which moves the entry to the top of traverse_playht's
			// newest-first list. No row is added if the video has no history yet.
			_db.execSQL("update playht set date=? where videoId=?",
					new Object[] { date, item.getId() });
		}
	}

	/**
	 * 21 targets the download table and 41 the play history. Any other value deletes nothing and
	 * returns false, and the two known values return true even when the connection is closed.
	 */
	public synchronized boolean delete(String id, int categray) {
		boolean flag = false;
		switch (categray) {
		case 21: // 从下载表删除
			if (_db.isOpen()) {
				_db.execSQL("delete from mvdt where videoId=?",
						new Object[] { id });
			}
			flag = true;
			break;
		case 41:// 从播放历史的表删除
			if (_db.isOpen()) {
				_db.execSQL("delete from playht where videoId=?",
						new Object[] { id });
			}
			flag = true;
			break;
		}
		return flag;
	}

	public synchronized boolean delAllPlayHis() {
		if (_db.isOpen()) {
			_db.execSQL("delete from playht");
		}
		return true;
	}

	public synchronized List<DownloadMvEntity> traverse_mvdt() {
		List<DownloadMvEntity> rsList = new ArrayList<DownloadMvEntity>();
		Cursor cursor = _db.rawQuery("select * from mvdt order by date desc",
				null);
		// An empty result still returns an empty list, and the cursor is closed on both branches.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String videoId = cursor.getString(cursor
						.getColumnIndex("videoId"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String thumbnailPic = cursor.getString(cursor
						.getColumnIndex("thumbnailPic"));
				String artistName = cursor.getString(cursor
						.getColumnIndex("artistName"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int videoSize = cursor.getInt(cursor
						.getColumnIndex("videoSize"));
				int loadStatus = cursor.getInt(cursor
						.getColumnIndex("loadStatus"));
				/* 未下载完成的记录统一标为状态2 */
				if (loadStatus != 3) {
					// Only status 3 is kept unchanged, so a download at any other stage comes back
					// as status 2 whenever this list is rebuilt.
					loadStatus = 2;
				}
				// The marker is the last character of videoId whenever the ID contains 'd' or 'u'
				// anywhere. For example, "12345d" gives "d"; otherwise type stays empty.
				String type = "";
				if (videoId.contains("d") || videoId.contains("u")) {
					type = videoId.substring(videoId.length() - 1);// 获取视频标清高清，根据ID后来判断，有无“d”，“u”
				}
				// The file is found only if it was saved under exactly this name. If it is absent,
				// File.length() gives 0, and the length is then narrowed to int.
				String fileName = StringUtils.encode(title + "-" + artistName)
						+ Helper.getSuffix(type) + ".mp4";
				File oldFile = new File(Config.VIDEO_LOAD_PATH, fileName);
				DownloadMvEntity mvd = new DownloadMvEntity((int) oldFile.length(),
						videoSize, loadStatus, new VideoEntity(videoId, title,
								thumbnailPic, artistName, url));
				rsList.add(mvd);
			}
			cursor.close();
			cursor = null;
		} else {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return rsList;
	}

	public synchronized List<VideoEntity> traverse_playht() {
		List<VideoEntity> rsList = new ArrayList<VideoEntity>();
		Cursor cursor = _db.rawQuery(
				"select * from playht order by date desc", null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String videoId = cursor.getString(cursor
						.getColumnIndex("videoId"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String thumbnailPic = cursor.getString(cursor
						.getColumnIndex("thumbnailPic"));
				String artistName = cursor.getString(cursor
						.getColumnIndex("artistName"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				VideoEntity playhis = new VideoEntity(videoId, title,
						thumbnailPic, artistName, url);
				rsList.add(playhis);
			}
			cursor.close();
			cursor = null;
		} else {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return rsList;
	}

	/* 判断是否加载完毕 */
	public synchronized boolean isLoadFinish(String videoId) {
		boolean flag = false;
		if (_db.isOpen()) {
			// Looks only at the first matching row. A missing row or a closed connection gives
			// false.
			Cursor c = _db.rawQuery("select * from mvdt where videoId=?",
					new String[] { String.valueOf(videoId) });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				if (c.getInt(c.getColumnIndex("loadStatus")) == 3) {
					flag = true;
				}
				c.close();
				c = null;
			} else {
				if (c != null) {
					c.close();
					c = null;
				}
			}
		}
		return flag;
	}

	/**
	 * 播放历史表达到上限时，删除最早的那条
	 */
	private synchronized void checkFull() {
		if (_db.isOpen()) {
			// An aggregate query always returns one row; on an empty table count is 0 and minDate
			// is null.
			Cursor cursor = _db.rawQuery(
					"select count(*) as count,min(date) as minDate from playht",
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				String date = cursor.getString(cursor.getColumnIndex("minDate"));
				// Every row stamped with the earliest timestamp is removed, so two entries saved
				// in the same second are dropped together.
				if (count >= Config.PLAYHISTORY_MAX_SIZE) {
					_db.execSQL("delete from playht where date=?",
							new Object[] { date });
				}
				cursor.close();
				cursor = null;
			} else {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
	}

	public synchronized boolean isIn_mvdt(String videoId) {
		boolean flag = false;
		if (_db.isOpen()) {
			Cursor c = _db.rawQuery("select * from mvdt where videoId=?",
					new String[] { videoId });
			if (c != null && c.getCount() > 0) {
				flag = true;
			}
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return flag;
	}

}
