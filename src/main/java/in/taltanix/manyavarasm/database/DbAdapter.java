/*
 * Wraps a local SQLite database of four tables, keyed by store id and question id: survey
 * questions, issues, and an image table for each of them. A caller constructs the adapter and
 * calls open() to get a writable handle. It then inserts rows, reads them back per store as
 * SurveyItem lists, writes answers with the update methods and deletes a store's rows. close()
 * releases the handle. Each query copies only the columns its table has into a SurveyItem. The
 * inner DbHandler creates the tables from DbConstants on first use and drops and recreates all of
 * them when the version rises.
 */
package in.taltanix.manyavarasm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.taltanix.manyavarasm.bean.SurveyItem;
import in.taltanix.manyavarasm.utility.Pref;

import java.util.ArrayList;

public class DbAdapter {

	/**
	 * Kept so that open() can build a fresh helper each time it is called.
	 */
	private Context context;
	/**
	 * Null until open() runs. Every insert, query, update and delete method dereferences it, so
	 * calling any of them first throws NullPointerException.
	 */
	private SQLiteDatabase dbSqLiteDatabase;
	private DbHandler dbHandler;
	private Pref _pref;

	public DbAdapter(Context context) {

		this.context = context;
		dbHandler = new DbHandler(context);
		_pref = new Pref(context);

	}

	/**
	 * Builds a new helper and asks it for a writable database. This runs DbHandler.onCreate when
	 * the file has no tables yet, or onUpgrade when the stored version is below
	 * DbConstants.TAG_DB_VERSION. Returns this so a call can be chained, as in new
	 * DbAdapter(ctx).open().getSurveyList(id).
	 */
	public DbAdapter open() {

		dbHandler = new DbHandler(context);
		dbSqLiteDatabase = dbHandler.getWritableDatabase();
		return this;

	}


	/**
	 * Closing the helper also closes the database it handed out. The handle field is not cleared,
	 * so using the adapter again requires another open().
	 */
	public void close() {

		dbHandler.close();
	}

	/**
	 * Inserts one question row for a store. The five answer-side columns (answer, status, feedback
	 * value, ticket value, image path) start as empty strings because the table declares every
	 * column not null. Every argument here must be non-null for the same reason.
	 * SQLiteDatabase.insert reports a constraint failure by returning -1, and that value is not
	 * read, so the row is simply absent. No existing store and question pair is looked up first:
	 * inserting the same question twice leaves two rows, and a later update changes both.
	 */
	public void insertSurveyList(String store_id,String survey_id,String department_id,String question_id, String question,String description, String na_applicable,
								 String feedback_show, String feedback_text, String feedback_is_mandate,String feedback_is_mandate_if_no,
								 String sansar_ticket_show,String sansar_ticket_text,String sansar_ticket_is_mandate,String sansar_ticket_is_mandate_if_no,
								 String image_show,String image_is_mandate,String image_is_mandate_if_no,
								 String is_mail_send,String created_at,String last_answer) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(DbConstants.TAG_STORE_ID, store_id);
		initialValues.put(DbConstants.TAG_SURVEY_ID, survey_id);
		initialValues.put(DbConstants.TAG_DEPARTMENT_ID, department_id);
		initialValues.put(DbConstants.TAG_QUESTION_ID, question_id);
		initialValues.put(DbConstants.TAG_QUESTION, question);
		initialValues.put(DbConstants.TAG_DESCRIPTION, description);
		initialValues.put(DbConstants.TAG_NA_APPLICABLE, na_applicable);
		initialValues.put(DbConstants.TAG_FEEDBACK_SHOW, feedback_show);
		initialValues.put(DbConstants.TAG_FEEDBACK_TEXT, feedback_text);
		initialValues.put(DbConstants.TAG_FEEDBACK_IS_MANDATE, feedback_is_mandate);
		initialValues.put(DbConstants.TAG_FEEDBACK_IS_MANDATE_IF_NO, feedback_is_mandate_if_no);
		initialValues.put(DbConstants.TAG_SANSAR_TICKET_SHOW, sansar_ticket_show);
		initialValues.put(DbConstants.TAG_SANSAR_TICKET_TEXT, sansar_ticket_text);
		initialValues.put(DbConstants.TAG_SANSAR_TICKET_IS_MANDATE, sansar_ticket_is_mandate);
		initialValues.put(DbConstants.TAG_SANSAR_TICKET_IS_MANDATE_IF_NO, sansar_ticket_is_mandate_if_no);
		initialValues.put(DbConstants.TAG_IMAGE_SHOW, image_show);
		initialValues.put(DbConstants.TAG_IMAGE_IS_MANDATE, image_is_mandate);
		initialValues.put(DbConstants.TAG_IMAGE_IS_MANDATE_IF_NO, image_is_mandate_if_no);
		initialValues.put(DbConstants.TAG_IS_MAIL_SEND, is_mail_send);
		initialValues.put(DbConstants.TAG_CREATED_AT, created_at);
		initialValues.put(DbConstants.TAG_ANSWER, "");
		initialValues.put(DbConstants.TAG_STATUS, "");
		initialValues.put(DbConstants.TAG_FEEDBACK_VALUE, "");
		initialValues.put(DbConstants.TAG_SANSAR_TICKET_VALUE, "");
		initialValues.put(DbConstants.TAG_LAST_ANSWER, last_answer);
		initialValues.put(DbConstants.TAG_IMAGE_PATH, "");
		dbSqLiteDatabase.insert(DbConstants.TAG_TB_SURVEY, null, initialValues);
	}

	/**
	 * Adds a single image path per call. A question with three photos needs three calls and gives
	 * three rows, which deleteSurveyImageListQuestionWise removes together.
	 */
	public void insertSurveyImageList(String store_id,String question_id,String image_path) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(DbConstants.TAG_STORE_ID, store_id);
		initialValues.put(DbConstants.TAG_QUESTION_ID, question_id);
		initialValues.put(DbConstants.TAG_IMAGE_PATH, image_path);
		dbSqLiteDatabase.insert(DbConstants.TAG_TB_SURVEY_IMAGE, null, initialValues);
	}

	/**
	 * Follows the same pattern as insertSurveyList for the issue table. Answer, status and
	 * feedback value start empty and are later set by updateIssueList. All arguments must be
	 * non-null because of the not null columns.
	 */
	public void insertIssueList(String store_id,String survey_id,String department_id,String question_id, String question,
								String description, String is_mail_send,String created_at,String follow_up) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(DbConstants.TAG_STORE_ID, store_id);
		initialValues.put(DbConstants.TAG_SURVEY_ID, survey_id);
		initialValues.put(DbConstants.TAG_DEPARTMENT_ID, department_id);
		initialValues.put(DbConstants.TAG_QUESTION_ID, question_id);
		initialValues.put(DbConstants.TAG_QUESTION, question);
		initialValues.put(DbConstants.TAG_DESCRIPTION, description);
		initialValues.put(DbConstants.TAG_IS_MAIL_SEND, is_mail_send);
		initialValues.put(DbConstants.TAG_CREATED_AT, created_at);
		initialValues.put(DbConstants.TAG_FOLLOW_UP, follow_up);
		initialValues.put(DbConstants.TAG_ANSWER, "");
		initialValues.put(DbConstants.TAG_STATUS, "");
		initialValues.put(DbConstants.TAG_FEEDBACK_VALUE, "");
		dbSqLiteDatabase.insert(DbConstants.TAG_TB_ISSUE, null, initialValues);

	}

	/**
	 * Stores one path per call, in the same way as insertSurveyImageList but in the issue image
	 * table.
	 */
	public void insertIssueImageList(String store_id,String question_id,String image_path) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(DbConstants.TAG_STORE_ID, store_id);
		initialValues.put(DbConstants.TAG_QUESTION_ID, question_id);
		initialValues.put(DbConstants.TAG_IMAGE_PATH, image_path);
		dbSqLiteDatabase.insert(DbConstants.TAG_TB_ISSUE_IMAGE, null, initialValues);
	}

	/**
	 * Returns every survey row whose store_id equals the argument, in the order the cursor yields
	 * them, with each stored column copied into a new SurveyItem. The id is bound as a query
	 * parameter, so it is compared as text rather than spliced into the SQL.
	 */
	public ArrayList<SurveyItem> getSurveyList(String store_id) {
		ArrayList<SurveyItem> array_list = new ArrayList<SurveyItem>();
		String query = "SELECT * FROM "+ DbConstants.TAG_TB_SURVEY + " WHERE " + DbConstants.TAG_STORE_ID + " = ?";

		// String.valueOf turns a null store id into the text "null", so a null argument matches
		// only rows that stored that literal text.
		Cursor cursor = dbSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(store_id)});
		// For an empty result, moveToFirst leaves the cursor past the end, so the loop body never
		// runs and an empty list is returned.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			SurveyItem _surveyItem = new SurveyItem();
			_surveyItem.setStore_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_STORE_ID)));
			_surveyItem.setSurvey_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_SURVEY_ID)));
			_surveyItem.setDepartment_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_DEPARTMENT_ID)));
			_surveyItem.setQuestion_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_QUESTION_ID)));
			_surveyItem.setQuestion(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_QUESTION)));
			_surveyItem.setDescription(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_DESCRIPTION)));
			_surveyItem.setNa_applicable(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_NA_APPLICABLE)));
			_surveyItem.setFeedback_show(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_FEEDBACK_SHOW)));
			_surveyItem.setFeedback_text(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_FEEDBACK_TEXT)));
			_surveyItem.setFeedback_is_mandate(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_FEEDBACK_IS_MANDATE)));
			_surveyItem.setFeedback_is_mandate_if_no(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_FEEDBACK_IS_MANDATE_IF_NO)));
			_surveyItem.setSansar_ticket_show(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_SANSAR_TICKET_SHOW)));
			_surveyItem.setSansar_ticket_text(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_SANSAR_TICKET_TEXT)));
			_surveyItem.setSansar_ticket_is_mandate(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_SANSAR_TICKET_IS_MANDATE)));
			_surveyItem.setSansar_ticket_is_mandate_if_no(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_SANSAR_TICKET_IS_MANDATE_IF_NO)));
			_surveyItem.setImage_show(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_IMAGE_SHOW)));
			_surveyItem.setImage_is_mandate(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_IMAGE_IS_MANDATE)));
			_surveyItem.setImage_is_mandate_if_no(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_IMAGE_IS_MANDATE_IF_NO)));
			_surveyItem.setIs_mail_send(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_IS_MAIL_SEND)));
			_surveyItem.setCreated_at(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_CREATED_AT)));
			_surveyItem.setAnswer(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_ANSWER)));
			_surveyItem.setStatus(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_STATUS)));
			_surveyItem.setFeedback_value(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_FEEDBACK_VALUE)));
			_surveyItem.setSansar_ticket_value(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_SANSAR_TICKET_VALUE)));
			_surveyItem.setLastAnswer(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_LAST_ANSWER)));
			_surveyItem.setImage_path(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_IMAGE_PATH)));

			array_list.add(_surveyItem);
			cursor.moveToNext();
		}
		// The values are already copied into the items, so the cursor can be closed before the
		// list is returned.
		cursor.close();
		return array_list;
	}

	/**
	 * Returns one item per stored image for this store and question pair. Only the store id,
	 * question id and image path are set on each item.
	 */
	public ArrayList<SurveyItem> getSurveyImageList(String store_id,String question_id) {
		ArrayList<SurveyItem> array_list = new ArrayList<SurveyItem>();
		String query = "SELECT * FROM "+ DbConstants.TAG_TB_SURVEY_IMAGE + " WHERE " + DbConstants.TAG_STORE_ID + " = ? AND "+DbConstants.TAG_QUESTION_ID+" = ?";

		Cursor cursor = dbSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(store_id), String.valueOf(question_id)});
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			SurveyItem _surveyItem = new SurveyItem();
			_surveyItem.setStore_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_STORE_ID)));
			_surveyItem.setQuestion_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_QUESTION_ID)));
			_surveyItem.setImage_path(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_IMAGE_PATH)));

			array_list.add(_surveyItem);
			cursor.moveToNext();
		}
		cursor.close();
		return array_list;
	}

	/**
	 * The issue table has no ticket, image, na or last-answer columns, so those fields stay null
	 * on the returned items. Requesting one of them through getColumnIndex would yield -1.
	 */
	public ArrayList<SurveyItem> getIssueList(String store_id) {
		ArrayList<SurveyItem> array_list = new ArrayList<SurveyItem>();
		String query = "SELECT * FROM "+ DbConstants.TAG_TB_ISSUE + " WHERE " + DbConstants.TAG_STORE_ID + " = ?";

		Cursor cursor = dbSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(store_id)});
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			SurveyItem _surveyItem = new SurveyItem();
			_surveyItem.setStore_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_STORE_ID)));
			_surveyItem.setSurvey_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_SURVEY_ID)));
			_surveyItem.setDepartment_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_DEPARTMENT_ID)));
			_surveyItem.setQuestion_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_QUESTION_ID)));
			_surveyItem.setQuestion(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_QUESTION)));
			_surveyItem.setDescription(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_DESCRIPTION)));
			_surveyItem.setIs_mail_send(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_IS_MAIL_SEND)));
			_surveyItem.setCreated_at(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_CREATED_AT)));
			_surveyItem.setFollow_up(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_FOLLOW_UP)));
			_surveyItem.setAnswer(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_ANSWER)));
			_surveyItem.setStatus(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_STATUS)));
			_surveyItem.setFeedback_value(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_FEEDBACK_VALUE)));

			array_list.add(_surveyItem);
			cursor.moveToNext();
		}
		cursor.close();
		return array_list;
	}

	/**
	 * Behaves like getSurveyImageList, but reads the issue image table.
	 */
	public ArrayList<SurveyItem> getIssueImageList(String store_id,String question_id) {
		ArrayList<SurveyItem> array_list = new ArrayList<SurveyItem>();
		String query = "SELECT * FROM "+ DbConstants.TAG_TB_ISSUE_IMAGE + " WHERE " + DbConstants.TAG_STORE_ID + " = ? AND "+DbConstants.TAG_QUESTION_ID+" = ?";

		Cursor cursor = dbSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(store_id), String.valueOf(question_id)});
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			SurveyItem _surveyItem = new SurveyItem();
			_surveyItem.setStore_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_STORE_ID)));
			_surveyItem.setQuestion_id(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_QUESTION_ID)));
			_surveyItem.setImage_path(cursor.getString(cursor.getColumnIndex(DbConstants.TAG_IMAGE_PATH)));

			array_list.add(_surveyItem);
			cursor.moveToNext();
		}
		cursor.close();
		return array_list;
	}


	/**
	 * Update the Survey List
	 *
	 */
	public void updateSurveyList(String store_id,String question_id,String answer,String status,String feedback_value,String sansar_ticket_value,String image_path){

		// Overwrites the five answer-side columns on every row that matches both the store id and
		// the question id. If no row matches, nothing changes and no error is raised, because the
		// count returned by update is not read. A null value breaks a not null constraint, and
		// update raises that as an exception rather than returning -1 as insert does.
		ContentValues initialValues = new ContentValues();
		initialValues.put(DbConstants.TAG_ANSWER, answer);
		initialValues.put(DbConstants.TAG_STATUS, status);
		initialValues.put(DbConstants.TAG_FEEDBACK_VALUE, feedback_value);
		initialValues.put(DbConstants.TAG_SANSAR_TICKET_VALUE, sansar_ticket_value);
		initialValues.put(DbConstants.TAG_IMAGE_PATH, image_path);

		dbSqLiteDatabase.update(DbConstants.TAG_TB_SURVEY, initialValues, DbConstants.TAG_STORE_ID + " = ? AND "+ DbConstants.TAG_QUESTION_ID + " = ?", new String[]{String.valueOf(store_id), String.valueOf(question_id)});
	}

	/**
	 * Update the Issue List
	 *
	 */
	public void updateIssueList(String store_id,String question_id,String answer,String status,String feedback_value){

		// Writes only answer, status and feedback value, because the issue table has no ticket or
		// image path columns.
		ContentValues initialValues = new ContentValues();
		initialValues.put(DbConstants.TAG_ANSWER, answer);
		initialValues.put(DbConstants.TAG_STATUS, status);
		initialValues.put(DbConstants.TAG_FEEDBACK_VALUE, feedback_value);

		dbSqLiteDatabase.update(DbConstants.TAG_TB_ISSUE, initialValues, DbConstants.TAG_STORE_ID + " = ? AND "+ DbConstants.TAG_QUESTION_ID + " = ?", new String[]{String.valueOf(store_id), String.valueOf(question_id)});
	}

	/**
	 * Delete the Particular Survey list.
	 *
	 */
	public boolean deleteSurveyList(String store_id) {

		// Returns true only when at least one row was removed. For example, a store with 12
		// questions gives true on the first call and false on the second. Survey image rows are
		// not touched, so deleteSurveyImageList has to be called separately.
		return dbSqLiteDatabase.delete(DbConstants.TAG_TB_SURVEY, DbConstants.TAG_STORE_ID + " = ?", new String[]{String.valueOf(store_id)}) > 0;

	}

	/**
	 * Delete the Particular Survey Image list.
	 *
	 */
	public boolean deleteSurveyImageListQuestionWise(String store_id,String question_id) {

		// Deletes only the images of one question, leaving the store's other questions' images in
		// place. Returns false when there were none.
		return dbSqLiteDatabase.delete(DbConstants.TAG_TB_SURVEY_IMAGE, DbConstants.TAG_STORE_ID + " = ? AND "+DbConstants.TAG_QUESTION_ID+" = ?", new String[]{String.valueOf(store_id), String.valueOf(question_id)}) > 0;

	}

	/**
	 * Delete the Particular Survey Image list.
	 *
	 */
	public boolean deleteSurveyImageList(String store_id) {

		// Removes every survey image row for the store across all of its questions.
		return dbSqLiteDatabase.delete(DbConstants.TAG_TB_SURVEY_IMAGE, DbConstants.TAG_STORE_ID + " = ?", new String[]{String.valueOf(store_id)}) > 0;

	}

	/**
	 * Delete the Particular Issue list.
	 *
	 */
	public boolean deleteIssueList(String store_id) {

		// Issue image rows survive this call; deleteIssueImageList clears them.
		return dbSqLiteDatabase.delete(DbConstants.TAG_TB_ISSUE, DbConstants.TAG_STORE_ID + " = ?", new String[]{String.valueOf(store_id)}) > 0;

	}

	/**
	 * Delete the Particular Issue Image list.
	 *
	 */
	public boolean deleteIssueImageListQuestionWise(String store_id,String question_id) {

		// Targets a single store and question pair in the issue image table, and is true only if
		// something was removed.
		return dbSqLiteDatabase.delete(DbConstants.TAG_TB_ISSUE_IMAGE, DbConstants.TAG_STORE_ID + " = ? AND "+DbConstants.TAG_QUESTION_ID+" = ?", new String[]{String.valueOf(store_id), String.valueOf(question_id)}) > 0;

	}

	/**
	 * Delete the Particular Issue Image list.
	 *
	 */
	public boolean deleteIssueImageList(String store_id) {

		// Removes every issue image row for the store across all of its questions.
		return dbSqLiteDatabase.delete(DbConstants.TAG_TB_ISSUE_IMAGE, DbConstants.TAG_STORE_ID + " = ?", new String[]{String.valueOf(store_id)}) > 0;

	}

	/**
	 * Handler Class For SQLite
	 *
	 */

	private class DbHandler extends SQLiteOpenHelper {

		/**
		 * The name and version come from DbConstants. A null cursor factory makes SQLite use its
		 * default cursors.
		 */
		private DbHandler(Context context) {
			super(context, DbConstants.TAG_DB_NAME, null, DbConstants.TAG_DB_VERSION);
		}

		/**
		 * Called once, when the database file is first created, and again from onUpgrade. It
		 * builds all four tables in one pass.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DbConstants.TAG_CREATE_SURVEY_TABLE);
			db.execSQL(DbConstants.TAG_CREATE_SURVEY_IMAGE_TABLE);
			db.execSQL(DbConstants.TAG_CREATE_ISSUE_TABLE);
			db.execSQL(DbConstants.TAG_CREATE_ISSUE_IMAGE_TABLE);
		}

		/**
		 * Drops all four tables and rebuilds them empty, so stored questions, answers and image
		 * paths are lost. For example, a device holding version 2 with the app at version 3 gets
		 * onUpgrade(db, 2, 3). The old and new version numbers are not used to choose steps.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL(DbConstants.TAG_DROP_SURVEY_TABLE);
			db.execSQL(DbConstants.TAG_DROP_SURVEY_IMAGE_TABLE);
			db.execSQL(DbConstants.TAG_DROP_ISSUE_TABLE);
			db.execSQL(DbConstants.TAG_DROP_ISSUE_IMAGE_TABLE);
			// Recreating the tables right after the drops is needed so that later inserts and
			// queries find them.
			onCreate(db);
		}
	}// end handler

}// end Database
