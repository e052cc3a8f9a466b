/*
 * Keeps third-party account logins for each app account in the weibo_account table. Reads and
 * writes go through a content resolver, and migration goes directly through the database. Rows are
 * identified by type_weibo plus account: saveLogin inserts or updates, markInvalid clears the
 * valid flag, deleteLogin removes the row, and each then calls CursorUtils.notifyLoginChanged.
 * Readers build LoginResult objects, singly or as sparse array or map, or return raw cursors or
 * counts filtered by type code. Where an account argument is null, several methods substitute the
 * user name currently reported by ServiceFacade.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.provider.WeiboAccount;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;

import java.util.HashMap;

public class WeiboAccountStore {
	
	/**
	 * queryLogin reads by index, so this order is fixed: 2 name, 3 userid, 6 token, 7 secret, 8
	 * main_url, 9 portrait_url, 11 p_type, 12 sync_time, 13 valid.
	 */
	public static String[] COLUMNS = {
		"_id",
		"account",
		"name",
		"userid",
		"last_login",
		"type_weibo",
		"token_weibo",
		"secret_weibo",
		"main_url",
		"portrait_url",
		"other",
		"p_type",
		"sync_time",
		"valid"
	};
	/**
	 * Returns the selection string exactly as given.
	 */
	private static String passThrough(String sql) {
		return sql;
	}
	/**
	 * For example, SinaMblog maps to 3 and YoudaoNote to -1. Any source not listed maps to 0, and
	 * a null type throws NullPointerException from the enum switch.
	 */
	public static int getTypeCode(BlogSource type) {
		switch (type) {
		case SinaMblog:
			return 3;
		case NetEaseMblog:
			return 1;
		case GoogleReader:
			return -2;
		case YoudaoReader:
			return -3;
		case YoudaoNote:
			return -1;
		default:
			return 0;
		}
	}
	/**
	 * login must be non-null, since its name is read before any check. A login with an empty name
	 * is ignored.
	 */
	public static void saveLogin(Context context, String account, LoginResult login) {
		if (context == null || TextUtils.isEmpty(login.getName())) {
			return;
		}
		if (account == null) {
			account = ServiceFacade.getInstance().getUserName();
		}
		boolean exist = false;
		Cursor cursor = context.getContentResolver().query(
				WeiboAccount.CONTENT_URI,
				COLUMNS, 
				passThrough("type_weibo =? AND account =?"), 
				new String[] {
					String.valueOf(login.getType()),
					account
				}, 
				null);
		// Any matching row counts as existing. The update then rewrites every row with that type
		// and account, leaving type_weibo and account unchanged.
		if (cursor != null && cursor.moveToFirst()) {
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (exist) {
			ContentValues values = new ContentValues();
			values.put("token_weibo", login.getToken());
			values.put("secret_weibo", login.getSecret());
			values.put("name", login.getName());
			values.put("userid", login.getUserId());
			values.put("main_url", login.getMainUrl());
			values.put("portrait_url", login.getPortraitUrl());
			values.put("p_type", login.getPlatformType());
			values.put("sync_time", login.getSyncTime());
			// Saving always marks the login valid again, undoing an earlier markInvalid.
			values.put("valid", true);
		
			context.getContentResolver().update(
					WeiboAccount.CONTENT_URI, 
					values, 
					"type_weibo =? AND account =?", 
					new String[] {
						String.valueOf(login.getType()),
						account
					});
		} else {
			ContentValues values = new ContentValues();
			values.put("token_weibo", login.getToken());
			values.put("secret_weibo", login.getSecret());
			values.put("account", account);
			values.put("name", login.getName());
			values.put("userid", login.getUserId());
			values.put("type_weibo", login.getType());
			values.put("main_url", login.getMainUrl());
			values.put("portrait_url", login.getPortraitUrl());
			values.put("p_type", login.getPlatformType());
			values.put("sync_time", login.getSyncTime());
			values.put("valid", true);
			context.getContentResolver().insert(WeiboAccount.CONTENT_URI, values);		
		}

		CursorUtils.notifyLoginChanged(login);
	}
	/**
	 * The row is kept with valid set to false, so queryLogin with includeInvalid true still
	 * returns it, carrying valid false.
	 */
	public static void markInvalid(int type) {
		Context context = ShareTextHelper.getContext();
		String account = ServiceFacade.getInstance().getUserName();
		ContentValues values = new ContentValues();
		values.put("valid", false);
		context.getContentResolver().update(
				WeiboAccount.CONTENT_URI, 
				values, 
				passThrough("type_weibo =? AND account =?"), 
				new String[] {
					String.valueOf(type),
					account
				});
		CursorUtils.notifyLoginChanged(type);
	}
	
	/**
	 * Returns null when no row matches. If several rows match, only the first is read.
	 */
	public static LoginResult queryLogin(int type, String account, boolean includeInvalid) {
		LoginResult login = null;
		Context context = ShareTextHelper.getContext();
		String whereClause = "type_weibo =? AND account =?";
		if (!includeInvalid) {
			// Without this clause, rows marked invalid are returned too.
			whereClause += " AND valid =1";
		}
		Cursor cursor = context.getContentResolver().query(
				WeiboAccount.CONTENT_URI, 
				COLUMNS, 
				passThrough(whereClause), 
				new String[] {
					String.valueOf(type),
					account
				}, 
				null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				login = new LoginResult(type);
				login.setUserId(cursor.getString(3));
				login.setName(cursor.getString(2));
				login.setPortraitUrl(cursor.getString(9));
				login.setMainUrl(cursor.getString(8));
				login.setToken(cursor.getString(6));
				login.setSecret(cursor.getString(7));
				login.setPlatformType(cursor.getInt(11));
				login.setSyncTime(cursor.getLong(12));
				login.setValid(cursor.getInt(13) != 0);
				// some account types fall back to another stored field when no user id is saved
				switch (type) {
				case -5:
					if (login.getUserId() == null) {
						login.setUserId(login.getName());
					}
					break;
				case 2:
					if (login.getUserId() == null) {
						login.setUserId(login.getSecret());
					}
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return login;
	}
	
	/**
	 * Passes includeInvalid true, so a login marked invalid is still returned.
	 */
	public static LoginResult getLogin(int type) {
		String account = ServiceFacade.getInstance().getUserName();
		return queryLogin(type, account, true);
	}
	
	/**
	 * Passes includeInvalid false, so only rows with valid=1 are returned.
	 */
	public static LoginResult getLoginAnyState(int type) {
		String account = ServiceFacade.getInstance().getUserName();
		return queryLogin(type, account, false);
	}
	
	public static LoginResult getLoginForType(Context context, String account, int type) {
		String username = account;
		if (username == null) {
			username = ServiceFacade.getInstance().getUserName();
		}
		return queryLogin(type, username, false);
	}
	
	/**
	 * Keyed by each login's type code. A later row with the same type replaces the earlier one in
	 * the SparseArray. No match gives an empty array, not null.
	 */
	public static SparseArray<LoginResult> getLoginsSparse(String account) {
		Context context = ShareTextHelper.getContext();
		SparseArray<LoginResult> array = new SparseArray<LoginResult>();
		String userName = account == null ? ServiceFacade.getInstance().getUserName() : account;
		Cursor cursor = context.getContentResolver().query(
				WeiboAccount.CONTENT_URI, 
				COLUMNS, 
				passThrough("account=?"), 
				new String[] {userName}, 
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					LoginResult login = new LoginResult(cursor);
					array.append(login.getType(), login);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return array;
	}
	
	/**
	 * Keys are the type codes as strings, for example "3". The method returns null rather than an
	 * empty map when nothing matches. context must be non-null.
	 */
	public static HashMap<String, LoginResult> getLoginsByType(Context context, String username) {
		String user = username;
		if (user == null) {
			user = ServiceFacade.getInstance().getUserName();
		}
		Cursor cursor = context.getContentResolver().query(
				WeiboAccount.CONTENT_URI, 
				COLUMNS, 
				passThrough("account =?"), 
				new String[] {user}, 
				null);
		try {
			HashMap<String, LoginResult> map = new HashMap<String, LoginResult>();
			// moveToNext from the cursor's starting position lands on the first row, so no
			// moveToFirst is needed.
			while (cursor != null && cursor.moveToNext()) {
				LoginResult login= new LoginResult(cursor);
				map.put(String.valueOf(login.getType()), login);
			}
			if (map.size() > 0) {
				return map;
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		} 
	}
	/**
	 * Appends the account filter to an optional extra clause. For example, "type_weibo > 0"
	 * becomes "type_weibo > 0 AND account =? ". The caller owns and must close the returned
	 * cursor; a null context gives null.
	 */
	private static Cursor queryAccounts(Context context, String account, String whereClause) {
		if (context == null) {
			return null;
		}
		String username = account;
		if (username == null) {
			username = ServiceFacade.getInstance().getUserName();
		}
		String select = whereClause;
		if (select == null) {
			select = "account =? ";
		} else {
			select += " AND account =? ";
		}
		return context.getContentResolver().query(
				WeiboAccount.CONTENT_URI, 
				COLUMNS, 
				passThrough(select), 
				new String[] {username}, 
				null);
	}
	/**
	 * Same selection as queryAccounts, but it returns only the row count and closes the cursor
	 * itself. A null context or null cursor gives 0.
	 */
	private static int countAccounts(Context context, String account, String whereClause) {
		if (context == null) {
			return 0;
		}
		String username = account;
		if (username == null) {
			username = ServiceFacade.getInstance().getUserName();
		}
		String select = whereClause;
		if (select == null) {
			select = "account =? ";
		} else {
			select += " AND account =? ";
		}
		Cursor cursor = context.getContentResolver().query(
				WeiboAccount.CONTENT_URI, 
				COLUMNS, 
				passThrough(select), 
				new String[] {username}, 
				null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		} else {
			return 0;
		}
	}
	/**
	 * Only rows with a positive type code for the current user.
	 */
	public static Cursor getWeiboCursor(Context context) {
		String username = ServiceFacade.getInstance().getUserName();
		return queryAccounts(context, username, "type_weibo > 0");
	}
	public static Cursor getAllCursor(Context context) {
		String username = ServiceFacade.getInstance().getUserName();
		return queryAccounts(context, username, null);
	}
	/**
	 * Deletes the current user's row for this type, then notifies listeners. A null context does
	 * nothing at all.
	 */
	public static void deleteLogin(Context context, int type) {
		if (context != null) {
			context.getContentResolver().delete(WeiboAccount.CONTENT_URI, 
					"type_weibo =?  AND account =? ",
					new String[] {
							String.valueOf(type),
							ServiceFacade.getInstance().getUserName()
					});
			CursorUtils.notifyLoginChanged(type);
		}
	}
	/**
	 * Counts the current user's rows that are not among a fixed list of excluded type codes. The
	 * current login type adds one more exclusion. For example, login type 2 gives "type_weibo <> 3
	 * AND type_weibo <> -2 AND … <> 7". Login type 0, or any code not in the switch, adds nothing
	 * extra.
	 */
	public static int countOtherAccounts(Context context) {
		String code = null;
		int logintype = ServiceFacade.getInstance().getLoginTypeCode();
		if (logintype != 0) {
			switch (logintype) {
			case 1:
				code = "type_weibo <> -5";
				break;
			case 2:
				code = "type_weibo <> 3";
				break;
			case 3: 
				code = "type_weibo <> 2";
				break;
			case 5: 
				code = "type_weibo <> 15";
				break;
			}
		}
		if (code != null) {
			code += " AND ";
		} else {
			code = "";
		}
		StringBuilder codes = new StringBuilder(code);
		codes.append("type_weibo").append(" <> ").append(-2);
		codes.append(" AND ").append("type_weibo").append(" <> ").append(-4);
		codes.append(" AND ").append("type_weibo").append(" <> ").append(-6);
		codes.append(" AND ").append("type_weibo").append(" <> ").append(15);
		codes.append(" AND ").append("type_weibo").append(" <> ").append(1);
		codes.append(" AND ").append("type_weibo").append(" <> ").append(4);
		codes.append(" AND ").append("type_weibo").append(" <> ").append(5);
		codes.append(" AND ").append("type_weibo").append(" <> ").append(6);
		codes.append(" AND ").append("type_weibo").append(" <> ").append(7);		
		return countAccounts(context, ServiceFacade.getInstance().getUserName(), codes.toString());
	}
	/**
	 * Copies the anonymous user's valid rows to the given account in one INSERT … SELECT, binding
	 * the target account as the only parameter. The anonymous rows are left in place, and
	 * sync_time in each copy is set to the literal 1 rather than copied. With OR IGNORE, a row
	 * that would break a uniqueness constraint of the table is skipped instead of failing the
	 * statement.
	 */
	public static void migrateAccount(Context context, String account) {
		if (context == null) {
			return;
		}
		if (account == null || account.equals(ProtocolRequestFactory.anonymousUser)) {
			return;
		}
		SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
		StringBuilder sql = new StringBuilder()
		.append("INSERT OR IGNORE INTO ").append("weibo_account")
		.append('(')
		.append("account").append(',')
		.append("name").append(',')
		.append("userid").append(',')
		.append("last_login").append(',')
		.append("type_weibo").append(',')
		.append("token_weibo").append(',')
		.append("secret_weibo").append(',')
		.append("main_url").append(',')
		.append("portrait_url").append(',')
		.append("other").append(',')
		.append("p_type").append(',')
		.append("valid").append(',')
		.append("sync_time")
		.append(')')
		.append(" SELECT ")
		.append("?,")
		.append("name").append(',')
		.append("userid").append(',')
		.append("last_login").append(',')
		.append("type_weibo").append(',')
		.append("token_weibo").append(',')
		.append("secret_weibo").append(',')
		.append("main_url").append(',')
		.append("portrait_url").append(',')
		.append("other").append(',')
		.append("p_type").append(',')
		.append("valid").append(',')	
		.append('1')
		.append(" FROM ").append("weibo_account")
		.append(" WHERE ").append("account").append("='").append(ProtocolRequestFactory.anonymousUser).append('\'')		
		.append(" AND ").append("valid").append("=1");
		// Leaves out the type tied to the current login, using the same mapping as
		// countOtherAccounts. For example, login type 3 excludes type_weibo 2.
		int logintype = ServiceFacade.getInstance().getLoginTypeCode();
		if (logintype == 1 || logintype == 2 || logintype == 3 || logintype == 5) {
			sql.append(" AND ").append("type_weibo").append("<>");
			switch (logintype) {
			case 1:
				sql.append(-5);
				break;
			case 2:
				sql.append(3);
				break;
			case 3:
				sql.append(2);
				break;
			case 5:
				sql.append(15);
				break;
			}
		}
		// A SQLException is printed and swallowed. The transaction is still marked successful and
		// ended, so the method always returns normally.
		db.beginTransaction();
		try {
			db.execSQL(sql.toString(), new Object[] {account});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}	
}
