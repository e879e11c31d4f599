/*
 * Gathers static helpers for an exam client: a login session kept in the "userData" shared
 * preferences, signed and encrypted requests that refresh the token and fetch upload credentials,
 * files under URLUtils.SAVEPATH, toasts, theme and bitmap helpers, question text drawn with local
 * images, and the local SQLite tables UploadStatus and ExamTime. Session state flows through the
 * preferences: setLoginUser stores the login result, getLoginUser and getSignature read it for
 * each request, getToken rewrites the token, and getOSS stores the endpoint and bucket that
 * uploadFile reads. Answer rows are keyed by examId, groupId, bId, questionId and userSignId, and
 * status "0" marks files that still wait for upload. The database helper is cached in static
 * fields shared by all callers.
 */
package com.aldetia.artplatform.ui.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.db.MySQLiteHelper;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.SelectAnswerModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.model.StringQuestionElementModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.model.UserModel;
import com.aldetia.artplatform.ui.result.BaseResult;
import com.aldetia.artplatform.ui.result.LoginResult;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.result.StsInfoResult;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/** Static helpers: login session and requests, files, UI and the local answer database. */
public class Tools {
    /**
     * Name of the preferences file holding the session, the STS credentials and the "isGetExam"
     * flags; prefs opens it for every read and write here.
     */
    private static final String USER = "userData";
    /**
     * Helper cached by db and reused for every query until the application context changes.
     */
    private static MySQLiteHelper helper;
    /**
     * Application context the cached helper was built for; db compares it by identity and builds a
     * new helper when it differs.
     */
    private static Context helperApp;

    // ---------------------------------------------------------------- session and requests

    public static UserModel getLoginUser(Context context) {
        // Missing keys read as "", so before any login getId() is empty, which checkTokenExpiry
        // treats as logged out.
        SharedPreferences p = prefs(context);
        return new UserModel(p.getString("id", ""), p.getString("token", ""), p.getString("account", ""), p.getString("secretKey", ""));
    }

    /**
     * Expects a response with a non-null body and data; str turns null fields into "", so later
     * reads never see null, and commit writes synchronously, so getLoginUser sees the new values
     * once this returns.
     */
    public static void setLoginUser(Context context, Response<LoginResult> response) {
        LoginResult.Data d = response.body().getData();
        prefs(context).edit().putString("account", str(d.getAccount())).putString("id", str(d.getId()))
                .putString("name", str(d.getName())).putString("idCardNo", str(d.getIdCardNo()))
                .putString("secretKey", str(d.getSecretKey())).putString("token", str(d.getToken()))
                .putString("tokenTime", str(d.getTokenTime())).putString("tokenExpiryTime", str(d.getTokenExpiryTime())).commit();
    }

    /** Refreshes the token when the stored expiry time (epoch ms) has passed. */
    public static void checkTokenExpiry(Context context) {
        String expiry = prefs(context).getString("tokenExpiryTime", "");
        // Skips when no user id is stored; otherwise refreshes when no expiry was stored or the
        // clock in ms is past it, e.g. a stored "1000" with the clock at 1001. getToken is
        // asynchronous, so a request made right after this may still carry the old token.
        if (!getLoginUser(context).getId().isEmpty() && (expiry.isEmpty() || System.currentTimeMillis() > Long.parseLong(expiry))) {
            getToken(context);
        }
    }

    /** Asks the server for a new token (api/app/token/refresh) and stores it. */
    public static void getToken(final Context context) {
        // One timestamp feeds the key, the timestamp header and the signature of this request.
        String ts = System.currentTimeMillis() + "";
        UserModel user = getLoginUser(context);
        // The per-request key is the first 16 characters of md5(token + timestamp); it encrypts
        // the body through body and is also handed to the converter factory through api.
        String key = EncryptUtils.md5(user.getToken() + ts).substring(0, 16);
        // The signature is built from the token stored now, the one being replaced.
        api(key).refreshToken(user.getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, getVersionName(context), ts,
                getSignature(context, ts), body(user.getId(), key)).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // Code "0" marks success; any other code or an empty body leaves the stored token
                // as it was.
                if (response.body() != null && Integer.parseInt(response.body().getCode()) == 0) {
                    LoginResult.Data d = response.body().getData();
                    // Only the token and its two times are rewritten; id, account and secretKey
                    // keep their login values.
                    prefs(context).edit().putString("token", str(d.getToken())).putString("tokenTime", str(d.getTokenTime()))
                            .putString("tokenExpiryTime", str(d.getTokenExpiryTime())).commit();
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // Failures are only logged; nothing retries here, so the next checkTokenExpiry
                // call tries again while the stored expiry is still past.
                t.printStackTrace();
            }
        });
    }

    /** Signature header: md5(token + timestamp + secretKey). */
    public static String getSignature(Context context, String timestamp) {
        // Reads the token stored at call time, so once getToken succeeds, later signatures use the
        // new token.
        UserModel user = getLoginUser(context);
        return EncryptUtils.md5(user.getToken() + timestamp + user.getSecretKey());
    }

    public static String JsonToAesParams(String json, String key) {
        // body uses this with the 16-character per-request key; the result is whatever
        // EncryptUtils.encrypt returns.
        return EncryptUtils.encrypt(key, json);
    }

    public static String getVersionName(Context context) {
        // Sent as a header by getToken and getOSS; any failure to read the package info gives ""
        // rather than an exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // The app's label as resolved through the package manager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void resultErrorMessage(Response<?> response, Context context) {
        // The body must be non-null and of a type extending BaseResult, since it is cast before
        // its message is shown as a long toast.
        showToast(context, ((BaseResult) response.body()).getMsg());
    }

    public static void connectFailure(Context context) {
        // Long toast for a request that got no response.
        showToast(context, "网络连接失败，请检查网络后重试");
    }

    /** Fetches STS credentials synchronously (call off the main thread) and stores them in "userData". */
    public static void getOSS(Context context) {
        // Timestamp, key and signature are built the same way as in getToken.
        String ts = System.currentTimeMillis() + "";
        UserModel user = getLoginUser(context);
        String key = EncryptUtils.md5(user.getToken() + ts).substring(0, 16);
        try {
            // execute blocks the calling thread until the response arrives; code "0" in the body
            // marks success.
            Response<StsInfoResult> response = api(key).stsInfo(user.getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV,
                    getVersionName(context), ts, getSignature(context, ts), body(user.getId(), key)).execute();
            if (response.body() != null && Integer.parseInt(response.body().getCode()) == 0) {
                StsInfoResult.Data d = response.body().getData();
                // uploadFile reads "endpoint" and "bucket" from these values, so running this
                // first makes uploads use the server's location instead of the URLUtils defaults;
                // the key fields are kept for callers to pass into uploadFile.
                prefs(context).edit().putString("accessKeyId", d.getAccessKeyId()).putString("accessKeySecret", d.getAccessKeySecret())
                        .putString("expiration", d.getExpiration()).putString("requestId", d.getRequestId())
                        .putString("securityToken", d.getSecurityToken()).putString("bucket", d.getBucket())
                        .putString("endpoint", d.getEndpoint()).putString("url", d.getUrl()).commit();
            }
        } catch (IOException e) {
            // IO failures are only logged and leave any earlier credentials in place.
            e.printStackTrace();
        }
    }

    /** Uploads localDir/userSignId (written by writeFileData) to OSS; blocks until done, and says "上传失败" when it fails. */
    public static void uploadFile(Context context, String accessKeyId, String accessKeySecret, String securityToken, String paperId,
                                  String userSignId, String localDir, String questionId) {
        // Falls back to URLUtils.ENDPOINT and URLUtils.BUCKET while getOSS has stored nothing.
        SharedPreferences p = prefs(context);
        OSSClient oss = new OSSClient(context, p.getString("endpoint", URLUtils.ENDPOINT),
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken));
        try {
            // E.g. questionId "q1", paperId "7" and userSignId "u9" give the object key OSSNAME +
            // "q17/u9/u9", read from localDir + "/u9".
            oss.multipartUpload(new MultipartUploadRequest(p.getString("bucket", URLUtils.BUCKET),
                    URLUtils.OSSNAME + questionId + paperId + "/" + userSignId + "/" + userSignId, localDir + "/" + userSignId));
        } catch (Exception e) {
            // Every failure, a missing local file included, is logged and reported through a toast
            // posted to the main thread, so a worker thread may call this.
            e.printStackTrace();
            showToast(context, "上传失败");
        }
    }

    public static void writeFileData(Context context, String fileName, String data) {
        // Goes into the app's private files folder, replacing any earlier file of that name.
        write(context.getFilesDir().getPath() + "/" + fileName, data);
    }

    /** JSON of the current exam's local answer rows. */
    public static String sortData(Context context) {
        // Needs a current exam set in MyApplication; its paperId is matched against examId and its
        // id against userSignId.
        MySignUpListResult.Data.PaperName exam = MyApplication.getInstance().getMyExam();
        // Rows come back ordered by the id column.
        return new Gson().toJson(selectWithExamId(context, "" + exam.getPaperId(), "" + exam.getId()));
    }

    public static String getIsGetExam(Context context, String personId, String examId) {
        // "1" once setIsGetExam ran for this person and exam, otherwise "".
        return prefs(context).getString("isGetExam_" + personId + "_" + examId, "");
    }

    public static void setIsGetExam(Context context, String personId, String examId) {
        // E.g. personId "5" and examId "9" use the key "isGetExam_5_9".
        prefs(context).edit().putString("isGetExam_" + personId + "_" + examId, "1").commit();
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(USER, Context.MODE_PRIVATE);
    }

    private static String str(Object o) {
        // Maps null to "" and anything else to its toString().
        return o == null ? "" : o.toString();
    }

    private static PostRequest_Interface api(String key) {
        // A new Retrofit is built per request because the converter factory is created with that
        // request's key.
        return new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL).addConverterFactory(CustomGsonConverterFactory.create(key))
                .build().create(PostRequest_Interface.class);
    }

    private static RequestBody body(String uid, String key) {
        // Before encryption the body is {"uid": uid}, e.g. {"uid":"42"}; the encrypted text is
        // what gets sent under the JSON media type.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonToAesParams(new Gson().toJson(params), key));
    }

    // ---------------------------------------------------------------- files

    public static boolean fileIsExists(String path) {
        // Also true for folders.
        return new File(path).exists();
    }

    public static String ReadTxtFile(String path) {
        try {
            // Loads the whole file into memory and decodes it as UTF-8.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(path)) {
                copy(in, out);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file gives "", the same as an empty one.
            return "";
        }
    }

    public static void unzipFile(String zipPath, String outDir) throws IOException {
        // Each entry is written to outDir plus its stored name, keeping the archive's folder
        // layout and overwriting files of the same name; IO errors reach the caller.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File f = new File(outDir, e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                } else {
                    // Builds the parent folders in case a file entry comes before, or without, its
                    // folder entry.
                    f.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(f)) {
                        // copy stops where ZipInputStream reports the end of the current entry,
                        // then the loop moves on to the next one.
                        copy(in, out);
                    }
                }
            }
        }
    }

    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Reads in 8 KB chunks so large files are never held whole.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            // Signum 1 keeps the number positive, and %032x restores the leading zeros BigInteger
            // drops, so a digest starting with byte 0x0a still gives 32 hex digits beginning "0a".
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            // Any error, such as a missing file, gives "".
            return "";
        }
    }

    /** The last path segment of url; "" for a question without that media (url null). */
    public static String getFileName(Context context, String url) {
        // E.g. "a/b/c.mp4" gives "c.mp4"; text without "/" comes back whole, since lastIndexOf
        // gives -1 and the cut starts at 0.
        return url == null ? "" : url.substring(url.lastIndexOf("/") + 1);
    }

    public static String getLocalFilepath(Context context, String url, String dir) {
        // E.g. dir "img" and url "a/b/c.png" give SAVEPATH + "/img/c.png"; render looks images up
        // by the same file name.
        return URLUtils.SAVEPATH + "/" + dir + "/" + getFileName(context, url);
    }

    /** Deletes everything under path, and path itself when deleteThisPath. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, so a file is only deleted directly
        // and a missing path changes nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a folder that still has entries.
                deleteFolderFile(child.getPath(), true);
            }
        }
        // With false the folder is emptied but kept.
        if (deleteThisPath) {
            file.delete();
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Saves the current exam (PaperName JSON) so getPersistentObject can restore it. */
    public static void persistentObject(Context context, String json) {
        // A fixed file under SAVEPATH, replaced on each call; write creates missing folders.
        write(URLUtils.SAVEPATH + "/persistentObject.txt", json);
    }

    /** Restores the saved current exam into MyApplication; without a saved one nothing changes. */
    public static void getPersistentObject() {
        String path = URLUtils.SAVEPATH + "/persistentObject.txt";
        if (fileIsExists(path)) {
            // Gson parses the file into a PaperName that replaces the application's current exam.
            MyApplication.getInstance().setMyExam(new Gson().fromJson(ReadTxtFile(path), MySignUpListResult.Data.PaperName.class));
        }
    }

    public static void persistentExamBeginList(Context context, String json, String stepFileName) {
        // One file per step name, e.g. "step1" writes SAVEPATH + "/step1.txt" and replaces its
        // earlier content.
        write(URLUtils.SAVEPATH + "/" + stepFileName + ".txt", json);
    }

    /** Free storage in MB. */
    public static double checkFreeMemory() {
        // Bytes divided by 1024 twice, e.g. 5368709120 bytes give 5120.0; a SAVEPATH that does not
        // exist reports 0.
        return new File(URLUtils.SAVEPATH).getUsableSpace() / 1024.0 / 1024.0;
    }

    private static void write(String path, String text) {
        File file = new File(path);
        // Creates missing parent folders, then overwrites the file with UTF-8 bytes; IO errors are
        // only logged, so callers cannot tell a write failed.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // read gives -1 at the end of the stream, or of a zip entry, and each pass writes exactly
        // the bytes just read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    // ---------------------------------------------------------------- UI and media

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows a toast on the main thread, from any thread. */
    public static void showToast(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showToastShort(Context context, String msg) {
        toast(context, msg, Toast.LENGTH_SHORT);
    }

    private static void toast(final Context context, final String msg, final int length) {
        // Posting to the main looper lets worker threads, such as those running uploadFile, show
        // messages; the toast appears later, not before this returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, length).show();
            }
        });
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        // A one-attribute array, so the value sits at index 0; the array is recycled once read.
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        // null when the theme does not set the attribute.
        Drawable d = a.getDrawable(0);
        a.recycle();
        return d;
    }

    public static int getThemeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        // 0 when the theme does not set the attribute.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; 0 when no such id exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Downloads an image; blocking, so call it off the main thread. Null on failure. */
    public static Bitmap getBitmapFromURL(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream also returns null for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getNativeImage(String path) {
        // null for a missing or undecodable file; render relies on this to leave a placeholder as
        // text.
        return BitmapFactory.decodeFile(path);
    }

    /** Scales a bitmap down to at most 640 px wide. */
    public static Bitmap ImageCompressL(Bitmap bitmap) {
        // A bitmap 640 px wide or narrower comes back as the same object.
        if (bitmap.getWidth() <= 640) {
            return bitmap;
        }
        // The height keeps the aspect ratio in integer math, multiplying before dividing: 1280x720
        // gives 640 x (720*640/1280) = 640x360.
        return Bitmap.createScaledBitmap(bitmap, 640, bitmap.getHeight() * 640 / bitmap.getWidth(), true);
    }

    /** JPEG of an NV21 camera preview frame. */
    public static byte[] convertYuvToJpeg(byte[] data, Camera camera) {
        // The size comes from the camera's current preview parameters, so data must be a frame of
        // that size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The full frame is compressed at JPEG quality 80.
        new YuvImage(data, ImageFormat.NV21, size.width, size.height, null).compressToJpeg(new Rect(0, 0, size.width, size.height), 80, out);
        return out.toByteArray();
    }

    /** Screenshot of the activity's window. */
    public static Bitmap capture(Activity activity) {
        // Uses the decor view's current size, so the window must already be laid out; a zero width
        // or height makes createBitmap throw.
        return draw(activity.getWindow().getDecorView(), activity.getWindow().getDecorView().getHeight());
    }

    /** The whole content of a scroll view as one bitmap. */
    public static Bitmap getBitmapByView(Context context, ScrollView scrollView) {
        int height = 0;
        // Summing the children's heights gives the full scrollable content height rather than the
        // visible part.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        return draw(scrollView, height);
    }

    private static Bitmap draw(View view, int height) {
        // ARGB_8888 takes 4 bytes per pixel, e.g. 1080x5000 needs 21,600,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Duration of a local video in ms as text, or null. */
    public static String getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad path makes setDataSource throw a RuntimeException, which becomes null.
            retriever.setDataSource(path);
            // Duration in ms as text, the form formatDuring parses.
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Errors from release are ignored so they cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** "HH:mm:ss" of a duration given in ms. */
    public static String formatDuring(String millis) {
        // The text must be numeric, or parseLong throws NumberFormatException.
        long ms = Long.parseLong(millis);
        // E.g. 3725000 ms: 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds give "01:02:05";
        // hours are not wrapped at 24.
        return String.format("%02d:%02d:%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60);
    }

    /** Option letter of an index: 0 -> "A". */
    public static String numberToString(int i) {
        // Adds i to the code of 'A', e.g. 3 gives "D".
        return String.valueOf((char) ('A' + i));
    }

    /** Chinese numeral of a position counted from 0: 0 -> "一", 10 -> "十一". */
    public static String numberToCC(int position) {
        String d = "零一二三四五六七八九";
        // Counting starts at 1 in the output.
        int n = position + 1;
        if (n < 10) {
            // 1 to 9 map straight to their digit character.
            return "" + d.charAt(n);
        }
        // The tens digit is written only from 20 up and the units digit only when non-zero:
        // position 9 gives "十", 14 gives "十五", 22 gives "二十三", 29 gives "三十".
        return (n >= 20 ? "" + d.charAt(n / 10) : "") + "十" + (n % 10 > 0 ? "" + d.charAt(n % 10) : "");
    }

    /** Trims each entry and drops the blank ones. */
    public static String[] trimArray(String[] array) {
        List<String> list = new ArrayList<>();
        for (String s : array) {
            // E.g. {" a ", "", "  ", "b"} gives {"a", "b"}.
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list.toArray(new String[0]);
    }

    /** Question text with its {x} placeholders shown as the question's local images. */
    public static void textViewStrAndImageAdapter(Exam exam, TextView textView, int width, Context context) {
        // Images are looked up under the exam's save path and dir, with a line break after each.
        renderJson(exam.getQuestionListModel().getQuestionDto().getQuestion(), textView, width, exam.getSavePath() + "/" + exam.getDir(), true);
    }

    /** The example answer content (detailInfo contentVal), its placeholders filled from detailInfo imgUrl. */
    public static void textViewStrAndImageAdapterRecordVideo(Exam exam, TextView textView, int width, Context context) {
        // A raw map whose values are cast as they are read.
        Map detail = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        String imgUrl = (String) detail.get("imgUrl");
        // imgUrl is split on commas, e.g. "a/x.png,b/y.png" gives two urls for the first two
        // placeholders; without imgUrl no images are drawn and a null contentVal shows as "".
        render(str(detail.get("contentVal")), imgUrl == null ? new ArrayList<String>() : Arrays.asList(imgUrl.split(",")), textView, width,
                exam.getSavePath() + "/" + exam.getDir(), true);
    }

    public static void textViewStrAndImageAdapterForAnswer(SelectAnswerModel model, TextView textView, int width, Context context, String dir) {
        // Images come from SAVEPATH/dir, each followed by a line break.
        renderJson(model.getMsg(), textView, width, URLUtils.SAVEPATH + "/" + dir, true);
    }

    public static void textViewStrAndImageAdapterForMatchAnswer(SelectAnswerModel model, TextView textView, int width, Context context, String dir) {
        // Same as the answer rendering but without breaks, so images stay inline with the text.
        renderJson(model.getMsg(), textView, width, URLUtils.SAVEPATH + "/" + dir, false);
    }

    private static void renderJson(String json, TextView textView, int width, String imageDir, boolean breakAfterImage) {
        // The elements' contents, in order, become the image urls for the placeholders in order.
        StringQuestionModel model = new Gson().fromJson(json, StringQuestionModel.class);
        List<String> urls = new ArrayList<>();
        // With no elements the list stays empty and the text shows with its placeholders as typed.
        if (model.getElement() != null) {
            for (StringQuestionElementModel element : model.getElement()) {
                urls.add(element.getContent());
            }
        }
        render(model.getMsg(), urls, textView, width, imageDir, breakAfterImage);
    }

    /** Puts the nth image over the nth "{...}" placeholder, scaled to at most the text width; a line break follows each image when asked. */
    private static void render(String msg, List<String> urls, TextView textView, int width, String imageDir, boolean breakAfterImage) {
        SpannableStringBuilder ss = new SpannableStringBuilder(msg);
        int start = 0;
        // Urls pair with placeholders in order: urls past the last placeholder are dropped by the
        // break, and placeholders past the last url stay as text.
        for (String url : urls) {
            // The search resumes after the previous placeholder and any inserted break, since
            // toString reflects every insert so far.
            start = ss.toString().indexOf('{', start);
            if (start < 0) {
                break;
            }
            // The +1 puts end just past '}', so the span covers the whole "{...}" text.
            int end = ss.toString().indexOf('}', start) + 1;
            Bitmap bitmap = getNativeImage(imageDir + "/" + getFileName(textView.getContext(), url));
            // A missing image leaves its placeholder as text but still uses up its url, keeping
            // later images paired with later placeholders.
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
                // The image shrinks to the text width but never grows, and max keeps at least 1
                // px: an 800x400 image at width 600 becomes 600 x (400*600/800) = 600x300.
                int w = Math.min(bitmap.getWidth(), Math.max(width, 1));
                drawable.setBounds(0, 0, w, bitmap.getHeight() * w / bitmap.getWidth());
                // The image is drawn in place of the placeholder characters; an exclusive end
                // keeps text inserted at end outside the span.
                ss.setSpan(new CenterAlignImageSpan(drawable, 2), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (breakAfterImage) {
                    // end++ steps past the inserted newline so the next search starts after it.
                    ss.insert(end++, "\n");
                }
            }
            start = end;
        }
        textView.setText(ss);
    }

    // ---------------------------------------------------------------- local answer database

    private static final String KEY5 = "examId=? and groupId=? and bId=? and questionId=? and userSignId=?";

    /**
     * synchronized so threads calling at once cannot build two helpers or read a half-set pair of
     * fields.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helperApp != context.getApplicationContext()) {
            helperApp = context.getApplicationContext();
            helper = MySQLiteHelper.newInstance(helperApp);
        }
        return helper.getWritableDatabase();
    }

    private static ArrayList<StatusModel> select(Context context, String table, String where, String... args) {
        ArrayList<StatusModel> list = new ArrayList<>();
        // A null column list selects every column; rows are sorted by id, and the cursor closes
        // even when reading throws.
        try (Cursor c = db(context).query(table, null, where, args, null, null, "id")) {
            while (c.moveToNext()) {
                StatusModel m = new StatusModel();
                m.setId(c.getInt(c.getColumnIndex("id")));
                // col gives null for a column the table lacks, so ExamTime rows fill the same
                // model with only their own columns set.
                m.setExamId(col(c, "examId"));
                m.setGroupId(col(c, "groupId"));
                m.setbId(col(c, "bId"));
                m.setQuestionId(col(c, "questionId"));
                m.setStatus(col(c, "status"));
                m.setCurrentSize(col(c, "currentSize"));
                m.setTotalSize(col(c, "totalSize"));
                m.setUploadUrl(col(c, "uploadUrl"));
                m.setQuestionVer(col(c, "questionVer"));
                m.setQuestionType(col(c, "questionType"));
                m.setAnswers(col(c, "answers"));
                m.setStartTime(col(c, "startTime"));
                m.setEndTime(col(c, "endTime"));
                m.setUserSignId(col(c, "userSignId"));
                m.setAnswerCount(col(c, "answerCount"));
                m.setSoundPlayCount(col(c, "soundPlayCount"));
                m.setVideoPlayCount(col(c, "videoPlayCount"));
                m.setDir(col(c, "dir"));
                m.setToBeSelect(col(c, "toBeSelect"));
                list.add(m);
            }
        }
        return list;
    }

    private static String col(Cursor c, String name) {
        int i = c.getColumnIndex(name);
        // Also null when the stored value is SQL NULL.
        return i < 0 ? null : c.getString(i);
    }

    /** ContentValues of name/value pairs. */
    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        // Pairs alternate name and value; an odd count throws on the last name, and a null value
        // is stored as SQL NULL.
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        return v;
    }

    /** Inserts an UploadStatus row with the question keys plus the given name/value pairs. */
    private static void insert(Context context, String examId, String groupId, String bId, String userSignId, String questionId,
                               String questionVer, String questionType, String... pairs) {
        // Nothing checks for an existing row, so inserting twice adds two rows for one question,
        // and update then changes both.
        ContentValues v = values(pairs);
        // The keys are added last, so they override a pair of the same name.
        v.putAll(values("examId", examId, "groupId", groupId, "bId", bId, "userSignId", userSignId, "questionId", questionId,
                "questionVer", questionVer, "questionType", questionType));
        // SQLiteDatabase.insert reports failure as -1, which is ignored here.
        db(context).insert("UploadStatus", null, v);
    }

    /** Updates the UploadStatus row of one question (5 keys) with the given name/value pairs. */
    private static void update(Context context, String examId, String groupId, String bId, String questionId, String userSignId, String... pairs) {
        // Arguments follow KEY5's order, questionId before userSignId, while insert takes
        // userSignId first; when no row matches nothing changes and no row is created.
        db(context).update("UploadStatus", values(pairs), KEY5, new String[]{examId, groupId, bId, questionId, userSignId});
    }

    public static ArrayList<StatusModel> selectWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId) {
        return select(context, "UploadStatus", KEY5, examId, groupId, bId, questionId, userSignId);
    }

    public static ArrayList<StatusModel> selectWithExamId(Context context, String examId, String userSignId) {
        return select(context, "UploadStatus", "examId=? and userSignId=?", examId, userSignId);
    }

    public static ArrayList<StatusModel> selectWithExamIdQusetionId(Context context, String examId, String userSignId, String questionId) {
        return select(context, "UploadStatus", "examId=? and userSignId=? and questionId=?", examId, userSignId, questionId);
    }

    public static ArrayList<StatusModel> selectWithExamIdQusetionIdWithoutAnswer(Context context, String examId, String userSignId, String questionId, String bId) {
        // Adds bId to the match; the answers column plays no part in the filter.
        return select(context, "UploadStatus", "examId=? and userSignId=? and questionId=? and bId=?", examId, userSignId, questionId, bId);
    }

    /** The answered questions (rows) of one group. */
    public static ArrayList<StatusModel> selectWithExamIdGroupId(Context context, String examId, String userSignId, String groupId) {
        return select(context, "UploadStatus", "examId=? and userSignId=? and groupId=?", examId, userSignId, groupId);
    }

    /** Rows whose files still wait for upload (status "0"), all exams. */
    public static ArrayList<StatusModel> selectNotUpload(Context context) {
        // Covers every exam and user.
        return select(context, "UploadStatus", "status=?", "0");
    }

    public static ArrayList<StatusModel> selectNotUploadFromExamIdAndUserSignId(Context context, String examId, String userSignId, String groupId) {
        // Pending rows of one group only.
        return select(context, "UploadStatus", "status=? and examId=? and userSignId=? and groupId=?", "0", examId, userSignId, groupId);
    }

    /** ExamTime rows; startTime is the exam start in epoch ms. */
    public static ArrayList<StatusModel> selectExamTimeWithExamIdUserSignId(Context context, String examId, String userSignId) {
        return select(context, "ExamTime", "examId=? and userSignId=?", examId, userSignId);
    }

    /** Objective answer (no upload). */
    public static void insertAnswer(Context context, String examId, String groupId, String bId, String userSignId, String questionId,
                                    String questionVer, String questionType, String answerCount, String answers) {
        // Writes neither status nor the size columns.
        insert(context, examId, groupId, bId, userSignId, questionId, questionVer, questionType, "answerCount", answerCount, "answers", answers);
    }

    public static void insertAnswerCount(Context context, String examId, String groupId, String bId, String userSignId, String questionId,
                                         String questionVer, String questionType, String answerCount) {
        insert(context, examId, groupId, bId, userSignId, questionId, questionVer, questionType, "answerCount", answerCount);
    }

    public static void insertSoundPlayCount(Context context, String examId, String groupId, String bId, String userSignId, String questionId,
                                            String questionVer, String questionType, String soundPlayCount) {
        insert(context, examId, groupId, bId, userSignId, questionId, questionVer, questionType, "soundPlayCount", soundPlayCount);
    }

    public static void insertVideoPlayCount(Context context, String examId, String groupId, String bId, String userSignId, String questionId,
                                            String questionVer, String questionType, String videoPlayCount) {
        insert(context, examId, groupId, bId, userSignId, questionId, questionVer, questionType, "videoPlayCount", videoPlayCount);
    }

    /** Answer file(s) to upload: startTime = file names under SAVEPATH/dir, status "0". */
    public static void insertNeedUploadAnswer(Context context, String examId, String groupId, String bId, String userSignId, String questionId,
                                              String questionVer, String questionType, String answerCount, String fileName, String dir) {
        // The file names go into startTime and the folder into dir; status "0" makes
        // selectNotUpload return the row, and both sizes start at "0" for progress.
        insert(context, examId, groupId, bId, userSignId, questionId, questionVer, questionType, "answerCount", answerCount,
                "startTime", fileName, "dir", dir, "status", "0", "answers", "", "currentSize", "0", "totalSize", "0");
    }

    /** Video answer to upload (status "0"). */
    public static void insertModelType40(Context context, String examId, String groupId, String bId, String userSignId, String questionId,
                                         String questionVer, String questionType, String startTime, String endTime, String answerCount) {
        // Passes null dir and toBeSelect, stored as SQL NULL.
        insertModelType40(context, examId, groupId, bId, userSignId, questionId, questionVer, questionType, startTime, endTime, answerCount, null, null);
    }

    public static void insertModelType40(Context context, String examId, String groupId, String bId, String userSignId, String questionId,
                                         String questionVer, String questionType, String startTime, String endTime, String answerCount,
                                         String dir, String toBeSelect) {
        insert(context, examId, groupId, bId, userSignId, questionId, questionVer, questionType, "startTime", startTime, "endTime", endTime,
                "answerCount", answerCount, "dir", dir, "toBeSelect", toBeSelect, "status", "0", "answers", "", "currentSize", "0", "totalSize", "0");
    }

    public static void insertExamTime(Context context, String examId, String userSignId, String startTime) {
        // Also inserted without a check, so repeated calls add rows that the ExamTime select
        // returns in id order.
        db(context).insert("ExamTime", null, values("examId", examId, "userSignId", userSignId, "startTime", startTime));
    }

    public static void updateAnswerWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId, String answers) {
        update(context, examId, groupId, bId, questionId, userSignId, "answers", answers);
    }

    public static void updateAnswerWithExamIdAndTestIdAndAnswerCount(Context context, String examId, String groupId, String bId, String questionId,
                                                                     String userSignId, String answers, String answerCount) {
        update(context, examId, groupId, bId, questionId, userSignId, "answers", answers, "answerCount", answerCount);
    }

    public static void updateAnswerCountWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId, String answerCount) {
        update(context, examId, groupId, bId, questionId, userSignId, "answerCount", answerCount);
    }

    public static void updateSoundPlayCountWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId, String soundPlayCount) {
        update(context, examId, groupId, bId, questionId, userSignId, "soundPlayCount", soundPlayCount);
    }

    public static void updateVideoPlayCountWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId, String videoPlayCount) {
        update(context, examId, groupId, bId, questionId, userSignId, "videoPlayCount", videoPlayCount);
    }

    /** New file list of an upload row; status back to "0" so the new files get uploaded. */
    public static void updateNeedUploadWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId,
                                                           String fileList, String dir) {
        // Resetting status to "0" queues the row again even if its earlier files were uploaded.
        update(context, examId, groupId, bId, questionId, userSignId, "startTime", fileList, "dir", dir, "status", "0");
    }

    public static void updateNeedUploadWithExamIdAndTestIdAndAnswerCount(Context context, String examId, String groupId, String bId, String questionId,
                                                                         String userSignId, String fileName, String dir, String answerCount) {
        // Same as the file-list update, plus the answer count.
        update(context, examId, groupId, bId, questionId, userSignId, "startTime", fileName, "dir", dir, "answerCount", answerCount, "status", "0");
    }

    public static void updateStatusWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId,
                                                       String status, String answers) {
        // Status and answers are written in one update.
        update(context, examId, groupId, bId, questionId, userSignId, "status", status, "answers", answers);
    }

    public static void updateSizeWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId,
                                                     String currentSize, String totalSize) {
        // Upload progress, both kept as text.
        update(context, examId, groupId, bId, questionId, userSignId, "currentSize", currentSize, "totalSize", totalSize);
    }

    public static void updateStatusAndTimesWithExamIdAndTestId(Context context, String examId, String groupId, String bId, String questionId, String userSignId,
                                                               String status, String answers, String startTime, String endTime, String answerCount) {
        update(context, examId, groupId, bId, questionId, userSignId, "status", status, "answers", answers, "startTime", startTime,
                "endTime", endTime, "answerCount", answerCount);
    }

    public static void updateStatusAndTimesWithExamIdAndTestId40(Context context, String examId, String groupId, String bId, String questionId, String userSignId,
                                                                 String status, String answers, String startTime, String endTime, String answerCount,
                                                                 String dir, String toBeSelect) {
        update(context, examId, groupId, bId, questionId, userSignId, "status", status, "answers", answers, "startTime", startTime,
                "endTime", endTime, "answerCount", answerCount, "dir", dir, "toBeSelect", toBeSelect);
    }

    public static void deleteAnswers(Context context, String examId, String userSignId) {
        // Removes every answer row of one exam and user.
        db(context).delete("UploadStatus", "examId=? and userSignId=?", new String[]{examId, userSignId});
    }

    public static void deleteAnswers(Context context, String examId, String userSignId, String questionId) {
        // Removes every row of one question, whatever its group or bId.
        db(context).delete("UploadStatus", "examId=? and userSignId=? and questionId=?", new String[]{examId, userSignId, questionId});
    }

    public static void deleteExamTime(Context context, String examId, String userSignId) {
        db(context).delete("ExamTime", "examId=? and userSignId=?", new String[]{examId, userSignId});
    }

    public static void deleteAll(Context context) {
        // Clears both tables for every exam and user.
        db(context).delete("UploadStatus", null, null);
        db(context).delete("ExamTime", null, null);
    }
}
