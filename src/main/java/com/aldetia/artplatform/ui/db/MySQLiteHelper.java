/*
 * Creates and migrates the local SQLite database with two tables, UploadStatus and ExamTime, whose
 * columns are all stored as text. SQLiteOpenHelper calls onCreate when no database file exists,
 * and onUpgrade when the stored version is below VERSION. Each upgrade path brings UploadStatus up
 * to the onCreate column set, deletes the saved files folder and empties both tables, so no
 * earlier upload or timing record survives a version change.
 */
package com.aldetia.artplatform.ui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;

//定义一个SQLiteOpenHelper的实现类，用来创建数据库
public class MySQLiteHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "artplatform";
        /**
         * Raising this value makes the next open run onUpgrade with the stored version as oldV; a
         * database created at version 3 already has every column.
         */
        private static final int VERSION = 3;
        private static final String TAG = "MySQLiteHelper";

        public static MySQLiteHelper newInstance(Context context) {
            return new MySQLiteHelper(context, DB_NAME, null, VERSION);
        }

        //SQLiteOpenHelper构造方法
        public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int v) {
            super(context, name, factory, v);
        }

        //重写创建数据库的方法，用于创建表
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "onCreate: ");
            // The last four columns are the ones onUpgrade adds to older schemas, so any new
            // column here needs a matching alter statement there.
            String sql = "create table if not exists UploadStatus(id integer primary key autoincrement , examId text,groupId text,bId text,questionId text,status text,currentSize text,totalSize text,uploadUrl text,questionVer text,questionType text,selectScore text,answers text,startTime text,endTime text,userSignId text,answerCount text,soundPlayCount text,videoPlayCount text ,dir text ,toBeSelect text )";
            db.execSQL(sql);

            String sql1 = "create table if not exists ExamTime(id integer primary key autoincrement , examId text,startTime text,userSignId text)";
            db.execSQL(sql1);
        }

        //重写版本更新的方法：清空本地文件，补充缺少的字段并清空表中数据
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            Log.i(TAG, "--------onUpgrade:db ");
            System.out.println("-------------------------oldVersion is "+ oldV);
            // Cases do not fall through, so each one lists every column its version lacks: oldV 1
            // adds four columns, oldV 2 adds only toBeSelect, and any other oldV changes nothing.
            switch (oldV) {
                case 1:
                    Tools.deleteFolderFile(URLUtils.SAVEPATH, true);
                    db.execSQL("alter table UploadStatus ADD soundPlayCount text  ");//添加一个字段
                    db.execSQL("alter table UploadStatus ADD videoPlayCount text  ");//添加一个字段
                    db.execSQL("alter table UploadStatus ADD dir text  ");//添加一个字段
                    db.execSQL("alter table UploadStatus ADD toBeSelect text  ");//添加一个字段
                    db.execSQL("delete from UploadStatus ");//删除表中所有数据
                    db.execSQL("delete from ExamTime");//删除表中所有数据
                    break;

                case 2:
                    Tools.deleteFolderFile(URLUtils.SAVEPATH, true);
                    db.execSQL("alter table UploadStatus ADD toBeSelect text  ");//添加一个字段
                    db.execSQL("delete from UploadStatus ");//删除表中所有数据
                    db.execSQL("delete from ExamTime");//删除表中所有数据
                    break;
                default:
            }
        }

    }
