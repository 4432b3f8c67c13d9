/*
 * Exercises DatabaseManager on the Robolectric application's database. Download rows are saved,
 * updated, listed and deleted. Play history is filled to its limit with raw SQL, so one more save
 * shows the oldest row being dropped.
 */
package wo.yinyuetai.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.sqlite.SQLiteDatabase;

import wo.yinyuetai.data.DownloadMvEntity;
import wo.yinyuetai.data.VideoEntity;
import wo.yinyuetai.utils.Config;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private static VideoEntity video(String id) {
		return new VideoEntity(id, "title" + id, "http://img/" + id + ".png", "artist" + id, "http://v/" + id + ".mp4");
	}

	@Test
	public void downloadIsSavedUpdatedListedAndDeleted() {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.saveMvdt(new DownloadMvEntity(1, video("101d")));
		assertTrue(db.isIn_mvdt("101d"));
		assertFalse(db.isLoadFinish("101d"));

		// After this update, isLoadFinish turns true and traverse_mvdt reports load status 3 for
		// this row, while the row saved later and never updated comes back as 2.
		DownloadMvEntity finished = new DownloadMvEntity(0, 5000, 3, video("101d"));
		db.updateMvdt(finished);
		assertTrue(db.isLoadFinish("101d"));

		db.saveMvdt(new DownloadMvEntity(1, video("202")));
		List<DownloadMvEntity> list = db.traverse_mvdt();
		assertEquals(2, list.size());
		for (DownloadMvEntity item : list) {
			// unfinished downloads come back paused
			assertEquals("101d".equals(item.getVideoEntity().getId()) ? 3 : 2, item.getLoadStatus());
		}

		// delete also takes a second argument, 21 here; the checks look only at the row being gone
		// and the other one staying.
		assertTrue(db.delete("101d", 21));
		assertFalse(db.isIn_mvdt("101d"));
		assertEquals(1, db.traverse_mvdt().size());
	}

	@Test
	public void playHistoryKeepsTheNewestUpToTheLimit() {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		// Writing to yinyuetai.db directly bypasses DatabaseManager, giving exactly
		// PLAYHISTORY_MAX_SIZE rows whose date strings rise with i, so old0 is the oldest.
		SQLiteDatabase raw = RuntimeEnvironment.getApplication().openOrCreateDatabase("yinyuetai.db", 0, null);
		for (int i = 0; i < Config.PLAYHISTORY_MAX_SIZE; i++) {
			raw.execSQL("insert into playht(videoId,title,date) values(?,?,?)",
					new Object[] { "old" + i, "t", String.format("2020-01-01 00:00:%02d", i) });
		}
		raw.close();

		db.savePlayHis(video("300"));
		List<VideoEntity> history = db.traverse_playht();
		assertEquals(Config.PLAYHISTORY_MAX_SIZE, history.size());
		// traverse_playht lists the newest save first.
		assertEquals("300", history.get(0).getId());
		for (VideoEntity item : history) {
			assertFalse("the oldest entry is dropped", "old0".equals(item.getId()));
		}

		assertTrue(db.delAllPlayHis());
		assertEquals(0, db.traverse_playht().size());
	}
}
