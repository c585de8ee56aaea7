package app.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import developers.artvivid.tearoffcalendarru.CalendarGlobals;
import developers.artvivid.tearoffcalendarru.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

////////////////////////////////////////////////////////////////////////////
//    Вспомогательный класс для работы с базой данных СУБД SQLite
////////////////////////////////////////////////////////////////////////////
public class CalendarDatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is read when the class loads, so CalendarGlobals.appContext must be set before the
     * first reference to this helper.
     */
    public static final String databaseName = CalendarGlobals.appContext.getString(R.string.calendarDB);
    /**
     * Static, and overwritten by every constructor call. It ends with a slash because the file
     * name is appended to it directly.
     */
    public static String databasePath = "";
    public final Context context;
    public boolean upgradeNeeded = true;

    //////////////////////////////////////
    //   Конструктор
    //////////////////////////////////////
    public CalendarDatabaseHelper(Context context) {

        // Schema version 2. A file with a lower version stored in it triggers onUpgrade.
        super(context, databaseName, null, 2);
        // On API 17 and above the path comes from dataDir. Older levels build it from a string
        // resource plus the package name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            databasePath = context.getApplicationInfo().dataDir+"/databases/";
        else
            databasePath = context.getString(R.string.dataFolderForDB)+context.getPackageName()+"/databases/";
        this.context = context;

        // Проверить наличие БД (базы данных) на диске,
        // скопировать из APK (Android-приложения) [при необх.]
        checkAndCopyDatabase();
        getReadableDatabase();
    }

    //////////////////////////////////////
    //   Создать базу, если нужно
    //////////////////////////////////////
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Ничего не делаем, потому что БД копируется из файла, включённого в APK
    }

    //////////////////////////////////////
    //   Скопировать базу данных из APK
    //////////////////////////////////////
    public final void copyDatabaseFromAssets() throws IOException {

        // Получаем локальную БД как входящий поток данных
        InputStream inputStream;
        inputStream = context.getAssets().open(databaseName);

        // Путь к созданной пустой базе данных
        OutputStream outputStream = new FileOutputStream(databasePath + databaseName);

        // Перемещаем байты из входящего файла в исходящий
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks until read reports end of stream.
        while ((length = inputStream.read(buffer)) > 0)
            outputStream.write(buffer, 0, length);

        // Закрываем потоки
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    //////////////////////////////////////
    //   Проверить БД, скопировать при необх.
    //////////////////////////////////////
    public final void checkAndCopyDatabase() {

        // Путь к БД
        File dbFile = new File(databasePath + databaseName);

        if(!dbFile.exists()) {
            // Opening and closing first makes the helper create the databases directory and the
            // file. The asset copy then overwrites that file.
            getReadableDatabase();
            close();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // A failed copy is fatal here: an Error is thrown instead of running on an empty
                // database.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    //////////////////////////////////////
    //   Обновление базы [при необх.]
    //////////////////////////////////////
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This only sets upgradeNeeded. The database file itself is not changed here.
        if(newVersion > oldVersion) {
            upgradeNeeded = true;
        }
    }
}
