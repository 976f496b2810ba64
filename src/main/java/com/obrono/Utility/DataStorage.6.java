package com.obrono.Utility;

import android.content.Context;
import android.util.Log;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vcard.io.ContactInviteInfo;

public class DataStorage {
    private Context mContext;

    /**
     * This is the internal file name used by vWriteSpecialOffer and ReadSpecialOffer. Renaming it
     * makes data saved earlier unreadable.
     */
    public static final String SpecialOffer = "Promotion";
    public DataBaseHandler oDBHandler = null;


    public void vWriteEmailsList(ArrayList<ContactInviteInfo> emailsList) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            // MODE_PRIVATE replaces any existing file, so each write stores the whole list again
            // rather than appending.
            fos = mContext.openFileOutput("EmailsList", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            // NotSerializableException is an IOException, so an element that can't be serialized
            // is caught here and nothing is reported.
            oos.writeObject(emailsList);
        } catch (IOException e) {
        } finally {
            // Closing the object stream also flushes and closes the underlying file stream.
            GSUtilities.closeRes(oos);
        }
    }

    public ArrayList<ContactInviteInfo> vReadEmailsListFile() {

        ArrayList<ContactInviteInfo> oEmailsListPulled = new ArrayList<ContactInviteInfo>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = mContext.openFileInput("EmailsList");
            ois = new ObjectInputStream(fis);
            // The cast is unchecked. A file holding a different element type is only detected
            // later, when an element is used. A missing or unreadable file leaves the empty list
            // from above.
            oEmailsListPulled = (ArrayList<ContactInviteInfo>) ois.readObject();
        } catch (Exception e) {
        } finally {
            GSUtilities.closeRes(ois);
        }
        return oEmailsListPulled;
    }

    /**
     * This resets every tracked key to a count of 0. Each key is either 0 or a single bit.
     */
    public void CleanMoreSpaceItems() {
        HashMap<Integer, Integer> oMoreSpaceHashMap = new HashMap<Integer, Integer>();
        oMoreSpaceHashMap.put(1, 0);
        oMoreSpaceHashMap.put(2, 0);
        oMoreSpaceHashMap.put(4, 0);
        oMoreSpaceHashMap.put(8, 0);
        oMoreSpaceHashMap.put(0, 0);

        oMoreSpaceHashMap.put(16, 0);
        oMoreSpaceHashMap.put(32, 0);
        oMoreSpaceHashMap.put(0x200000, 0);
        oMoreSpaceHashMap.put(0x400000, 0);
        oMoreSpaceHashMap.put(0x40, 0);
        oMoreSpaceHashMap.put(0x200, 0);
        oMoreSpaceHashMap.put(0x400, 0);
        oMoreSpaceHashMap.put(0x80, 0);
        oMoreSpaceHashMap.put(0x100, 0);
        oMoreSpaceHashMap.put(0x800, 0);
        oMoreSpaceHashMap.put(0x1000, 0);
        oMoreSpaceHashMap.put(0x2000, 0);
        oMoreSpaceHashMap.put(0x4000, 0);
        oMoreSpaceHashMap.put(0x800000, 0);
        oMoreSpaceHashMap.put(0x1000000, 0);
        oMoreSpaceHashMap.put(0x2000000, 0);
        oMoreSpaceHashMap.put(0x8000000, 0);
        oMoreSpaceHashMap.put(0x10000000, 0);
        oMoreSpaceHashMap.put(0x20000000, 0);
        oMoreSpaceHashMap.put(0x40000000, 0);

        vWriteMoreSpaceItemHash(oMoreSpaceHashMap);
    }

    /**
     * Reads the stored apps, from internal or external storage, and filters them.
     *
     * @return the filtered apps
     */
    public HashMap<String, ArrayList<String>> readUnCorruptedApps(boolean fromInternal) {

        HashMap<String, ArrayList<String>> installedApps;
        if (fromInternal)
            installedApps = readMyApps();
        else
            installedApps = readMyAppsFromExternal();

        return removeUnCorruptedApps(installedApps);
    }

    /**
     * Removes every entry whose third value is "true".
     *
     * @param installedApps hashMap of the apps to check.
     * @return the same map without the removed entries
     */
    public HashMap<String, ArrayList<String>> removeUnCorruptedApps(HashMap<String, ArrayList<String>> installedApps) {
        // The keys are copied into an array first so that entries can be removed during the loop
        // without a ConcurrentModificationException.
        for (String keySet : installedApps.keySet().toArray(new String[installedApps.size()])) {
            // Every value list must have at least three elements, or this throws
            // IndexOutOfBoundsException. A null value list throws NullPointerException. Only the
            // exact string "true" causes removal.
            if(installedApps.get(keySet).get(2).equals("true"))
                installedApps.remove(keySet);
        }
        // This is the same map that was passed in, changed in place, not a copy.
        return installedApps;
    }

    public HashMap<String, ArrayList<String>> readMyApps() {
        // String literals are interned, so every synchronized ("myapps") block in the process
        // locks the same object. Reads and writes of the "myapps" file therefore never overlap,
        // even across DataStorage instances.
        synchronized ("myapps") {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("myapps");
                ois = new ObjectInputStream(fis);
                // Any failure, including a missing file, falls through to the empty map below.
                return (HashMap<String, ArrayList<String>>) ois.readObject();
            } catch (Exception e) {

            } finally {
                GSUtilities.closeRes(ois);
            }
            return new HashMap<String, ArrayList<String>>();

        }
    }

    public HashMap<String, ArrayList<String>> readMyAppsFromExternal() {
        synchronized ("myapps") {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                // The external copy is read through the restricted stream below, unlike the
                // internal copy in readMyApps.
                fis = new FileInputStream(mContext.getExternalFilesDir(null) + "/myapps");
                ois = openAppsMapStream(fis);
                return (HashMap<String, ArrayList<String>>) ois.readObject();
            } catch (Exception e) {

            } finally {
                GSUtilities.closeRes(ois);
            }
            return new HashMap<String, ArrayList<String>>();
        }
    }

    /**
     * Wraps the stream so that only HashMap, LinkedHashMap, ArrayList and String may appear in the
     * file. Any other class descriptor throws InvalidClassException, and the caller then returns
     * an empty map.
     */
    private static ObjectInputStream openAppsMapStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(HashMap.class.getName())
                        && !name.equals(java.util.LinkedHashMap.class.getName())
                        && !name.equals(ArrayList.class.getName())
                        && !name.equals(String.class.getName())) {
                    throw new InvalidClassException(name, "Unexpected type in apps list");
                }
                return super.resolveClass(desc);
            }
        };
    }

    public void writeMyApps(HashMap<String, ArrayList<String>> myapps) {
        // This locks the same interned literal as the two readers, so a write never interleaves
        // with a read of "myapps".
        synchronized ("myapps") {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = mContext.openFileOutput("myapps", Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(myapps);
            } catch (Exception e) {

            } finally {
                GSUtilities.closeRes(oos);
            }
        }
    }

    /**
     * Read Packages sizes
     *
     * @return HashMap<String,String> hmPackages
     */
    public HashMap<String, String> readPackagesSizes() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("packagessizes");
            ois = new ObjectInputStream(fis);
            return (HashMap<String, String>) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return new HashMap<String, String>();
    }

    /**
     * Write Packages sizes
     *
     * @param packages packages sizes
     */
    public void writePackagesSizes(HashMap<String, String> packages) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("packagessizes", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(packages);
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    /**
     * Read Checked Applications
     *
     * @return HashMap<String,String> check packages
     */
    public HashMap<String, String> readCheckedApps() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("checkedapps");
            ois = new ObjectInputStream(fis);
            return (HashMap<String, String>) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return new HashMap<String, String>();
    }

    /**
     * Write Checked Applications
     */
    public void writeCheckedApps(HashMap<String, String> checkedapps) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("checkedapps", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(checkedapps);
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public HashMap<String, Boolean> ReadGiftPurchaseTokenList() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("gifttokenlist");
            ois = new ObjectInputStream(fis);
            return (HashMap<String, Boolean>) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return new HashMap<String, Boolean>();
    }

    public void WriteGiftPurchaseTokenList(HashMap<String, Boolean> hmTokens) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("gifttokenlist", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(hmTokens);
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public GiftPurchaseInfo ReadGiftPurchaseInfo() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("giftinfo");
            ois = new ObjectInputStream(fis);
            return (GiftPurchaseInfo) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        // Callers must handle null, which means no gift info is stored or it could not be read.
        return null;
    }

    public void WriteGiftPurchaseInfo(GiftPurchaseInfo oGiftInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("giftinfo", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(oGiftInfo);
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public void ClearGiftPurchaseInfo() {
        try {
            File file = new File(mContext.getFilesDir() + "/giftinfo");
            // delete() returns false instead of throwing when the file is missing, so the catch
            // only runs on errors such as a SecurityException.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("giftinfo", "Cannot perform delete.");
        }
    }

    public BonusGiftInfo ReadBonusGiftInfo() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("bonusgiftinfo");
            ois = new ObjectInputStream(fis);
            BonusGiftInfo objL2L9ImportInfo = (BonusGiftInfo) ois.readObject();
            // The explicit close is repeated in finally. Closing an already closed stream has no
            // further effect.
            ois.close();
            return objL2L9ImportInfo;
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return null;
    }

    public void WriteBonusGiftInfo(BonusGiftInfo objL2L9ImportInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("bonusgiftinfo", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(objL2L9ImportInfo);
            oos.close();
            Log.i("bonusgiftinfo", "writed success");
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public void ClearBonusGiftInfo() {
        try {
            File file = new File(mContext.getFilesDir() + "/bonusgiftinfo");
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("bonusgiftinfo", "Cannot perform delete.");
        }
    }

    public void vWriteRestoreFileList(ArrayList<FileInfo> RestoreFileList) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("RestoreFileList", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(RestoreFileList);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public ArrayList<FileInfo> arReadRestoreFileList() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput("RestoreFileList");
            ois = new ObjectInputStream(fis);
            return (ArrayList<FileInfo>) ois.readObject();
        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(ois);
        }
        return new ArrayList<FileInfo>();
    }

    public void vCleanRestoreFileList() {
        // This writes an empty list rather than deleting the file, so the reader returns an empty
        // list either way.
        vWriteRestoreFileList(new ArrayList<FileInfo>());
    }

    public void vWriteDeviceInfoList(ArrayList<DeviceInfo> uploadRestoreInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("DeviceInfoList", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(uploadRestoreInfo);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public ArrayList<DeviceInfo> arReadDeviceInfoList() {
        // This lock is on the class object, so it is shared by all instances and by the other
        // readers that lock DataStorage.class.
        synchronized (DataStorage.class) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("DeviceInfoList");
                ois = new ObjectInputStream(fis);
                return (ArrayList<DeviceInfo>) ois.readObject();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(ois);
            }
            return new ArrayList<DeviceInfo>();
        }
    }

    public void vWriteAllDevicesInfoList(ArrayList<DeviceInfo> uploadRestoreInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("AllDevicesInfoList", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(uploadRestoreInfo);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public ArrayList<DeviceInfo> arReadAllDevicesInfoList() {
        synchronized (DataStorage.class) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("AllDevicesInfoList");
                ois = new ObjectInputStream(fis);
                return (ArrayList<DeviceInfo>) ois.readObject();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(ois);
            }
            return new ArrayList<DeviceInfo>();
        }
    }

    public List<?> readListFromDesk(File file) {
        // This empty list is returned when the file can't be read.
        List<?> foo = new ArrayList<Object>();
        StringBuilder  sales = new StringBuilder();
        String line;
        BufferedReader reader = null;
        Gson gson = new Gson();
        Type listType = new TypeToken<List<?>>(){}.getType();
        try {
            // Lines are joined without separators. This is harmless for JSON, where line breaks
            // are only whitespace.
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                sales.append(line);
            }
            // Only IOException is caught, so malformed JSON throws JsonSyntaxException out of this
            // method. An empty file makes Gson return null. With List<?>, JSON numbers come back
            // as Double and objects as Gson's own map type.
            foo = gson.fromJson(sales.toString(), listType);
        } catch (IOException e) {
            System.out.print(e.getMessage());
        } finally {
            GSUtilities.closeRes(reader);
        }
        return foo;
    }

    public void vWriteSpecialOffer(SpecialOffer oSpecialOffer) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput(SpecialOffer, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(oSpecialOffer);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public SpecialOffer ReadSpecialOffer() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = mContext.openFileInput(SpecialOffer);
            ois = new ObjectInputStream(fis);
            return (SpecialOffer) ois.readObject();
        } catch (Exception e) {
        } finally {
            GSUtilities.closeRes(ois);
        }
        return null;
    }

    public void vWriteCategoriesSizesHash(HashMap<String, String> oCategoriesSizes) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = mContext.openFileOutput("CategoriesSizes", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(oCategoriesSizes);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public HashMap<String, String> ReadCategoriesSizesHash() {
        synchronized (DataStorage.class) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("CategoriesSizes");
                ois = new ObjectInputStream(fis);
                return (HashMap<String, String>) ois.readObject();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(ois);
            }

            return new HashMap<String, String>();
        }
    }

    public void vWriteSocialUserInfo(SocialUserInfo oSocialUserInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // The user info is stored in a file named "Info". Renaming it makes data saved earlier
            // unreadable.
            fos = mContext.openFileOutput("Info", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(oSocialUserInfo);
        } catch (IOException e) {
        } finally {
            GSUtilities.closeRes(oos);
        }
    }

    public SocialUserInfo ReadSocialUserInfo() {
        synchronized (DataStorage.class) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = mContext.openFileInput("Info");
                ois = new ObjectInputStream(fis);
                return (SocialUserInfo) ois.readObject();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(ois);
            }
            return null;
        }
    }

    public String sReadFileTypes() {
        // This locks the same interned literal as vWriteFileTypes, so a read never sees a
        // half-written file.
        synchronized ("filetypes") {
            FileInputStream fis = null;
            String sResult = "";
            StringBuilder oReadtypes = new StringBuilder();
            try {
                fis = mContext.openFileInput("filetypes");
                // When the file is empty, available() is 0 and the buffer has length 0. read()
                // then returns 0, the loop ends and "" is returned. Larger files are read in
                // chunks of at most 8192 bytes.
                byte[] oBuffer = new byte[Math.min(fis.available(), 8192)]; // Adapt buffer size here
                int nRead;
                while ((nRead = fis.read(oBuffer)) > 0) {
                    // This decodes with the platform default charset. It must match the charset
                    // used by getBytes() in vWriteFileTypes.
                    String sDataRead = new String(oBuffer, 0, nRead);
                    oReadtypes.append(sDataRead);
                }
                sResult = oReadtypes.toString();
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(fis);
            }
            return sResult;
        }
    }

    public void vWriteFileTypes(String TypesList) {
        // This locks the same interned literal as sReadFileTypes.
        synchronized ("filetypes") {
            OutputStream fos = null;
            try {
                fos = mContext.openFileOutput("filetypes", Context.MODE_PRIVATE);
                // getBytes() uses the platform default charset, which sReadFileTypes must use too
                // when decoding.
                fos.write(TypesList.getBytes());
            } catch (Exception e) {
            } finally {
                GSUtilities.closeRes(fos);
            }
        }
    }

    public void vCleanDeviceInfoList() {
        // This writes an empty list rather than deleting the file, so arReadDeviceInfoList returns
        // an empty list afterwards.
        vWriteDeviceInfoList(new ArrayList<DeviceInfo>());
    }

    /**
     * This returns this so that calls can be chained. One of the openDBConnection overloads must
     * run before any method that uses oDBHandler, or that method throws NullPointerException.
     */
    public DataStorage openDBConnection() {
        oDBHandler = new DataBaseHandler(mContext);
        oDBHandler.openDBConnection();
        return this;
    }

    /**
     * This opens the handler on the named table. Unlike the other overload, it returns nothing.
     */
    public void openDBConnection(String tableName) {
        oDBHandler = new DataBaseHandler(mContext, tableName);
        oDBHandler.openDBConnection();
    }

    public void vCloseDBConnection() {
        // The null check allows this to be called when no connection was ever opened.
        if (oDBHandler != null)
            oDBHandler.vCloseDBConnection();
    }

    public void vAddItem(G9File file, DataBaseHandler.TableType oTableType, int nSyncMode) {
        oDBHandler.vAddFile(file, oTableType, nSyncMode);
    }

    public int nUpdateDeletedItem(String sSessionId, FileInfo oFileInfo, Enumeration.FileFlags oFlags,
                                  DataBaseHandler.TableType oTableType, boolean isUpload) {
        return oDBHandler.nUpdateDeletedFile(sSessionId, oFileInfo, oFlags, oTableType, isUpload);
    }

    public int nUpdateDeletedItemForExportedFiles(String sSessionId, FileInfo oFileInfo,
                                                  Enumeration.FileFlags oFlags, DataBaseHandler.TableType oTableType) {
        return oDBHandler.nUpdateDeletedItemForExportedFiles(sSessionId, oFileInfo, oFlags,
                oTableType);
    }

    public ArrayList<String> alGetDeletedFiles() {
        return oDBHandler.lstGetDeletedFiles();
    }


    public void vDeleteItem(G9File file, DataBaseHandler.TableType oTableType) {
        oDBHandler.vDeleteFile(file, oTableType);
    }

    public void vDeleteItem(FileInfo fileInfo, DataBaseHandler.TableType oTableType) {
        oDBHandler.vDeleteFile(fileInfo, oTableType);

    }

    public void vDeleteSmartApp(String sVirtualPath, DataBaseHandler.TableType oTableType) {
        // This removes every file under the virtual path from the given table, one file at a time.
        for (G9File file : oDBHandler.getFilesinVirtualPath(sVirtualPath)) {
            oDBHandler.vDeleteFile(file, oTableType);
        }
    }
}
