/*
 * Counts how many entries in a FileInfo list are folders and how many are files, returning both
 * counts in a map keyed by TYPE_FOLDER_COUNT and TYPE_FILE_COUNT.
 */
package com.obrono.Utility;

import com.obrono.Entity.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class FileInfoUtil
{
    public static final int TYPE_FILE_COUNT = 101;
    public static final int TYPE_FOLDER_COUNT = 100;

    public static HashMap<Integer, Integer> getFoldersFilesCount(ArrayList<FileInfo> fileInfos)
    {
        int foldersCount = 0;
        int filesCount = 0;

        for (FileInfo fileInfo : fileInfos)
        {
            if (fileInfo.isFolder())
                foldersCount++;
            else
                filesCount++;
        }
        // Both keys are always present; an empty list gives 0 for each.
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(TYPE_FOLDER_COUNT, foldersCount);
        map.put(TYPE_FILE_COUNT, filesCount);
        return map;
    }
}
