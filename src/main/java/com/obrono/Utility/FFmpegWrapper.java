package com.obrono.Utility;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class that use ffmpeg executables to exectute their commands
 */

public class FFmpegWrapper
{
    /**
     * Result of each public operation. Only Succes means the work completed, and callers compare
     * the returned value against it.
     */
    public static enum TranscoderErrors
    {
        Succes,
        ExecutableNotReady, //FFmpeg executable was not prepared successfully.
        ConversionFailed, //FFmpeg finished, but returned an error code that indicates that conversion wasn't completed successfully..
        IOError, //Some IO error occured while running FFmpeg or reading its output.
        GeneralError, //The wait for the FFmpeg process was interrupted.
        DurationNotFound, //Couldn't find the duration of the video.
        ExtractingFramesFailed, //At least one frame couldn't be extracted
        InvalidParameters, //The input parameters specified were invalid
        InvalidMetadata, //The metadata of the video (eg. Video duration) cannot be retrieved
        FrameWidthNotFound, //Couldn't find the frame width of the video.
        VideoResLowSkipped, // Video resolution is not higher than requested. Transcoding is skipped.
        FrameRateNotFound, //Couldn't find the frame rate of the video.
        ProcessForceStopped, // ffmpeg process was forcibly stopped
    }
    /**
     * This field is static, so all instances share it. Each constructor sets it again from the
     * device's primary ABI.
     */
    private static String ffmpegFileName;
    private G9SharedPreferences oSharedPreferences;

    /**
     * The metadata fields hold values for whichever video was probed last, not for a particular
     * path. Each probe overwrites them in order and stops at the first field it cannot find.
     */
    private double mVideoFrameRate;
    private int mVideoFrameWidth;
    private int mVideoDuration;
    private int mVideoOrientation; // 0 = no rotation, 1 = 90CW, 2 = 180, 3 = 270CW
    private String mVideoCreationTime;
    /**
     * Set once in the constructor and never retried. Every operation returns ExecutableNotReady
     * early while it is false.
     */
    private boolean mIsExecutableReady;
    private Context mContext;

    /**
     * Picks the binary for the primary ABI and copies it from assets into private storage if it is
     * not there yet. Returns true only when chmod exits with 0. Any exception, or an ABI that is
     * neither x86 nor arm, gives false.
     */
    private boolean prepareFFmpegExecutable(Context context)
    {
        try
        {
            // SUPPORTED_ABIS is in preference order. The prefix match also covers 64-bit variants:
            // "x86_64" starts with "x86" and "arm64-v8a" starts with "arm".
            String sCurrentABI = Build.SUPPORTED_ABIS[0];
            sCurrentABI = sCurrentABI.toLowerCase();
            if (sCurrentABI.startsWith("x86"))
                ffmpegFileName = "ffmpegX86";
            else if (sCurrentABI.startsWith("arm"))
                ffmpegFileName = "ffmpegARM";
            else
                return false;

            if (!context.getFileStreamPath(ffmpegFileName).exists())
            {
                InputStream iFfmpegResourceStream = context.getAssets().open(ffmpegFileName);
                // The buffer is sized by available() and filled by repeated read() calls until it
                // is full or the stream ends.
                byte[] buffer = new byte[iFfmpegResourceStream.available()];
                int iBytesRead = 0;
                while (iBytesRead < buffer.length)
                {
                    int iCount = iFfmpegResourceStream.read(buffer, iBytesRead, buffer.length - iBytesRead);
                    if (iCount < 0)
                        break;
                    iBytesRead += iCount;
                }
                iFfmpegResourceStream.close();

                // The copy is always written as "ffmpeg". That is the path chmod and every command
                // below use.
                FileOutputStream fos = context.openFileOutput("ffmpeg", Context.MODE_PRIVATE);
                fos.write(buffer);
                fos.close();
            }

            // chmod runs on every construction, even when the file already existed.
            String[] aCommand = new String[3];
            aCommand[0] = "chmod";
            aCommand[1] = "700";
            aCommand[2] = context.getFileStreamPath("ffmpeg").getPath();
            Process oProcess = Runtime.getRuntime().exec(aCommand);
            int iReturnCode = oProcess.waitFor();
            if (iReturnCode == 0)
                return true;
        }
        catch (Exception e){ }
        return false;
    }

    /**
     * Preparation is synchronous here, including the asset copy and waiting for chmod, so
     * construction blocks the calling thread.
     */
    public FFmpegWrapper(Context context)
    {
        mContext = context;
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mIsExecutableReady = prepareFFmpegExecutable(mContext);
        mVideoDuration = 0;
        mVideoOrientation = 0;
        mVideoFrameWidth = 0;
        mVideoFrameRate = 0;
    }

    /**
     * Get four frames spread over the video
     * @param sInputVideoPath the input video
     * @param aVideoFramePaths list of the output paths of the frames
     * @return the result of the operation
     */
    public TranscoderErrors vGetVideoFrames(String sInputVideoPath, List<String> aVideoFramePaths)
    {
        if (!mIsExecutableReady)
            return TranscoderErrors.ExecutableNotReady;
        try
        {
            if (vGetVideoMetadata(sInputVideoPath) != TranscoderErrors.Succes)
                return TranscoderErrors.InvalidMetadata;

            final int iFrameHeightTranscoded = 120; //height of the gathered frames
            int iCurrentFrameTime = 0; //the time of the frame
            // Example: a 100 s video gives an offset of 25, so frames come from 0, 25, 50 and 75
            // s. A video shorter than 4 s gives 0, and all four frames come from the start.
            int iOffset = (mVideoDuration / 4); //divides the video into intervals
            int iExitCode = -1; //exit code of the ffmpeg execution
            // One ",transpose=1" is added per quarter turn. For example, orientation 2 gives
            // ",transpose=1,transpose=1".
            String sRotationFilter = "";
            Process oProcess;
            boolean bProcessSuccessful = true;

            /*Make sure to get the frames with the appropriate rotation.
            Original metadata is not taken into account by ffmpeg processes.*/
            for (int i = 0; i < mVideoOrientation; i++)
                sRotationFilter += ",transpose=1";

            int k = 0;
            // Stops at the first failed extraction, so later frames are not attempted.
            // aVideoFramePaths needs at least four entries; otherwise get(k) throws an exception
            // that is not caught here.
            while (k <= 3 && bProcessSuccessful)
            {
                /*Example command: ffmpeg -ss 80 -i input.mp4 -frames:v 1 -vf scale=trunc(oh*a/2)*2:120 output.png
                The command takes one frame at a specific time and scales it to a height of 120.
                "trunc" keeps the scaled width even, as required when the video has an uneven aspect ratio.*/
                Runtime oRuntime = Runtime.getRuntime();
                String[] aCommand = new String[12];
                aCommand[0] = mContext.getFilesDir().getPath() + "/ffmpeg";
                aCommand[1] = "-ss";
                // -ss comes before -i, so the input is seeked before decoding, in whole seconds.
                aCommand[2] = String.valueOf(iCurrentFrameTime);
                aCommand[3] = "-i";
                aCommand[4] = sInputVideoPath;
                aCommand[5] = "-frames:v";
                aCommand[6] = "1";
                aCommand[7] = "-vf";
                // Example: 1280x720 gives oh*a = 213.3, and trunc(106.67)*2 = 212, so the frame is
                // 212x120. The transpose filters run after scaling, so a 90 or 270 rotation leaves
                // the frame 120 wide instead of 120 tall.
                aCommand[8] = "scale=trunc(oh*a/2)*2:" + iFrameHeightTranscoded + sRotationFilter;
                aCommand[9] = "-loglevel";
                // This process's output streams are never read, so quiet logging keeps ffmpeg from
                // writing much to them.
                aCommand[10] = "quiet";
                aCommand[11] = aVideoFramePaths.get(k);
                oProcess = oRuntime.exec(aCommand);

                iExitCode = oProcess.waitFor();
                if (iExitCode!=0)
                    bProcessSuccessful = false;

                iCurrentFrameTime += iOffset;
                k++;
            }

            if (!bProcessSuccessful)
                return TranscoderErrors.ExtractingFramesFailed; //frame extraction failed
            else
                return TranscoderErrors.Succes;
        }
        catch (IOException e)
        { return TranscoderErrors.IOError; }
        catch (InterruptedException e)
        { return TranscoderErrors.GeneralError; }
    }

    /**
     * Resize/Scale a video to the given width, keeping its aspect ratio
     * @param sInputVideoPath the input video
     * @param sOutputVideoPath the transcoded output video
     * @param iVideoFrameWidthLimit the requested frame width
     * @return the result of the operation
     */
    public TranscoderErrors vTranscodeVideo(String sInputVideoPath, String sOutputVideoPath, int iVideoFrameWidthLimit)
    {
        if (!mIsExecutableReady)
            return TranscoderErrors.ExecutableNotReady;
        /* The video resolution must be higher than that of destination transcoding.
        iVideoFrameWidthLimit contains the limit of the requested video resolution.*/
        int iExitCode = -1;
        Process oProcess = null;
        String sRotationFilter = "";
        int iFrameWidthStandard = iVideoFrameWidthLimit;

        /*Obtain a video metadata (e.g. Duration of the video)*/
        if (vGetVideoMetadata(sInputVideoPath) != TranscoderErrors.Succes)
            return TranscoderErrors.InvalidMetadata;

        try
        {
            /*Remove any existing output file*/
            File oVideoTranscodeAudio = new File(sOutputVideoPath);
            // The old output is removed before the width check, so it is gone even when the result
            // is VideoResLowSkipped.
            oVideoTranscodeAudio.delete();

            /*Make sure to get the frames with the appropriate rotation.
            Original metadata is not taken into account by ffmpeg processes.*/
            for (int i = 0; i < mVideoOrientation; i++)
                sRotationFilter += ",transpose=1";

            /*If the current frame width is not higher than destination return the corresponding result*/
            if (mVideoFrameWidth <= iFrameWidthStandard)
                return TranscoderErrors.VideoResLowSkipped;
            // Rates above 30 are capped with -r 30. At 30 or below, the source rate is kept.
            if(mVideoFrameRate > 30.0)
            {
                /*Example command: ffmpeg -i input.ts -vf scale=640:trunc(ow/a/2)*2 -c:a aac -strict -2 -ar 44100 -r 30 -loglevel quiet output.mp4*/
                Runtime oRuntime = Runtime.getRuntime();
                String[] aCommand = new String[16];
                aCommand[0] = mContext.getFilesDir().getPath() + "/ffmpeg";
                aCommand[1] = "-i";
                aCommand[2] = sInputVideoPath;
                aCommand[3] = "-vf";
                // Example: a limit of 640 on 1920x1080 gives ow/a = 360, and trunc(180)*2 = 360.
                // Rotation runs after scaling, so with 90 or 270 the limit ends up as the output
                // height.
                aCommand[4] = "scale=" + String.valueOf(iFrameWidthStandard) + ":trunc(ow/a/2)*2" + sRotationFilter;
                aCommand[5] = "-c:a";
                aCommand[6] = "aac";
                aCommand[7] = "-strict";
                // Lets ffmpeg use encoders that are marked experimental, which the aac choice
                // above may require.
                aCommand[8] = "-2";
                aCommand[9] = "-ar";
                aCommand[10] = "44100";
                aCommand[11] = "-r";
                aCommand[12] = "30";
                aCommand[13] = "-loglevel";
                aCommand[14] = "quiet";
                aCommand[15] = sOutputVideoPath;
                oProcess = oRuntime.exec(aCommand);
            }
            else {
                /*Example command: ffmpeg -i input.ts -vf scale=640:trunc(ow/a/2)*2 -c:a aac -strict -2 -ar 44100 -loglevel quiet output.mp4*/
                Runtime oRuntime = Runtime.getRuntime();
                String[] aCommand = new String[14];
                aCommand[0] = mContext.getFilesDir().getPath() + "/ffmpeg";
                aCommand[1] = "-i";
                aCommand[2] = sInputVideoPath;
                aCommand[3] = "-vf";
                aCommand[4] = "scale=" + String.valueOf(iFrameWidthStandard) + ":trunc(ow/a/2)*2" + sRotationFilter;
                aCommand[5] = "-c:a";
                aCommand[6] = "aac";
                aCommand[7] = "-strict";
                aCommand[8] = "-2";
                aCommand[9] = "-ar";
                aCommand[10] = "44100";
                aCommand[11] = "-loglevel";
                aCommand[12] = "quiet";
                aCommand[13] = sOutputVideoPath;
                oProcess = oRuntime.exec(aCommand);
            }
            // 0 maps to Succes and 9 maps to ProcessForceStopped. Any other exit code maps to
            // ConversionFailed.
            iExitCode = oProcess.waitFor();
            if (iExitCode == 0)
                return TranscoderErrors.Succes;
            else if (iExitCode == 9)
                return TranscoderErrors.ProcessForceStopped;
            else
                return TranscoderErrors.ConversionFailed;
        }
        catch (IOException e)
        { return TranscoderErrors.IOError; }
        catch (InterruptedException e)
        { return TranscoderErrors.GeneralError; }
    }

    /**
     * Retrieve the metadata for the input video
     * @param sInputVideo input video that is being analyzed
     * @return the result of the operation
     */
    private TranscoderErrors vGetVideoMetadata(String sInputVideo)
    {
        if (!mIsExecutableReady)
            return TranscoderErrors.ExecutableNotReady;
        try
        {
            Runtime oJavaRuntime = Runtime.getRuntime();
            /*Example command: "ffmpeg -i filePath"*/
            String[] aCommand = new String[3];
            aCommand[0] = mContext.getFilesDir().getPath() + "/ffmpeg";
            aCommand[1] = "-i";
            aCommand[2] = sInputVideo;
            // There is no output file in this command, so ffmpeg only prints the input's details
            // and exits. Its exit code is therefore not used.
            Process oProcess = oJavaRuntime.exec(aCommand);

            InputStreamReader oInputStreamReader;
            // ffmpeg writes the stream details to stderr. stdout is not read.
            oInputStreamReader = new InputStreamReader(oProcess.getErrorStream());
            BufferedReader oBufferedReader;
            oBufferedReader = new BufferedReader(oInputStreamReader);

            char[] aBuffer = new char[5000];
            int iRetValue;
            StringBuffer oStringBuffer = new StringBuffer();
            // The output is drained completely before waitFor, so the process cannot stall on a
            // full pipe.
            while ((iRetValue = oBufferedReader.read(aBuffer)) > 0)
                oStringBuffer.append(aBuffer, 0, iRetValue);

            oBufferedReader.close();
            oProcess.waitFor();
            String sStringBuffer = oStringBuffer.toString();

            // Fields are parsed in a fixed order and the method returns at the first missing one.
            // Earlier fields are already updated, and later ones keep the previous video's values.
            int iVideoDuration = vParseVideoDuration(sStringBuffer);//obtain the video duration
            if (iVideoDuration != -1)
                mVideoDuration = iVideoDuration;
            else
                return TranscoderErrors.DurationNotFound;

            /*Frame width and duration are retrieved, even if the video frames are distorted,
              after applying a certain rotation to input*/
            mVideoOrientation = vParseVideoOrientation(sStringBuffer); //obtain the video rotation

            //if width is not found, then it could be an audio file
            int iVideoFrameWidth = vParseVideoFrameWidth(sStringBuffer);
            if (iVideoFrameWidth != -1)
                mVideoFrameWidth = iVideoFrameWidth;
            else
                return TranscoderErrors.FrameWidthNotFound;

            double dFrameRate = vParseVideoFrameRate(sStringBuffer);
            // 0 is the parser's "not found" value.
            if (dFrameRate != 0)
                mVideoFrameRate = dFrameRate;
            else
                return TranscoderErrors.FrameRateNotFound;
            /*Obtain also the creation time*/
            mVideoCreationTime = vParseVideoCreationTime(sStringBuffer);
            return TranscoderErrors.Succes;
        }
        catch (IOException e)
        { return TranscoderErrors.IOError; }
        catch (InterruptedException e)
        { return TranscoderErrors.GeneralError; }
    }

    /**
     * Extract the duration of the video
     * @param sVideoInfo video details provided by ffmpeg
     * @return the duration in seconds, or -1 if no duration line exists
     */
    private int vParseVideoDuration(String sVideoInfo)
    {
        // Returns -1 only when "Duration:" is absent. If the marker is present but has no h:m:s
        // value, the result is 0.
        int iVideoDuration = -1;

        //initialize flag to return
        String sLines[] = null;
        int startPosition = sVideoInfo.indexOf("Duration:");
        if (startPosition != -1)
        {
            iVideoDuration = 0;
            String sVideoLength = sVideoInfo.substring(startPosition);
            sLines = sVideoLength.split("\n|\r");
            String sVideoDuration = sLines[0];

            Pattern oPattern;
            Matcher oMatcher;
            // Fractional seconds are dropped: "00:01:05.48" matches "00:01:05".
            oPattern = Pattern.compile("[0-9]+:[0-9]+:[0-9]+");
            oMatcher = oPattern.matcher(sVideoDuration);

            if (oMatcher.find())
            {
                String[] timeStamps = oMatcher.group().split(":");
                // Example: for "01:02:03", the steps are 60*(0+1) = 60, then 60*(60+2) = 3720,
                // then 3720+3 = 3723 s.
                for (int i = 1; i <= timeStamps.length; i++)
                {
                    if (i == timeStamps.length)
                        iVideoDuration += Integer.valueOf(timeStamps[i-1]);
                    else
                        iVideoDuration = 60 * (iVideoDuration + Integer.valueOf(timeStamps[i-1]));
                }
            }
        }
        return iVideoDuration;
    }

    /**
     * Extract the orientation of the video
     * @param sVideoInfo video details provided by ffmpeg
     * @return the orientation -- dependency: vGetVideoDetails
     */
    private int vParseVideoOrientation(String sVideoInfo)
    {
        // Only the first "rotate" in the text counts, and the first number on its line is taken.
        // Angles other than 90, 180 and 270 leave 0.
        int iOrientationMarker = sVideoInfo.indexOf("rotate");
        int iOrientation = 0;

        if (iOrientationMarker != -1)
        {
            String sOrientationSubstring = sVideoInfo.substring(iOrientationMarker);
            String[] aLines = sOrientationSubstring.split("\n|\r"); //get all rows
            String sOrientation = aLines[0]; //get the row with the rotation

            Pattern oPattern;
            Matcher oMatcher;

            // rotation angle in degrees
            oPattern = Pattern.compile("[0-9]+");
            oMatcher = oPattern.matcher(sOrientation);

            if (oMatcher.find())
            {
                int iRotation = Integer.valueOf(oMatcher.group());
                switch (iRotation)
                {
                    case 90:
                        iOrientation = 1;
                        break;
                    case 180:
                        iOrientation = 2;
                        break;
                    case 270:
                        iOrientation = 3;
                        break;
                }
            }
        }
        return iOrientation;
    }

    /**
     * Extract the frame width of the video
     * @param sVideoInfo video details provided by ffmpeg
     * @return the video resolution -- dependency: vGetVideoDetails
     */
    private int vParseVideoFrameWidth(String sVideoInfo)
    {
        /*Original video line of frame resolution: Stream #0:0: Video: h264 (Main), yuv420p, 1280x720, 30 fps,
          The search starts from "#0:" followed by "Video:". */
        int iVideoFrameWidthStartPoint = -1;
        // "." does not match line breaks, so the match stays on one line. The first line with
        // "#0:" followed by "Video:" is used.
        Pattern oPattern = Pattern.compile("#0:.*Video:");
        Matcher oMatcher = oPattern.matcher(sVideoInfo);
        if (oMatcher.find())
            iVideoFrameWidthStartPoint = sVideoInfo.indexOf(oMatcher.group());//Video Resolution marker

        if (iVideoFrameWidthStartPoint != -1)
        {
            String sVideoResolutionSubstring = sVideoInfo.substring(iVideoFrameWidthStartPoint);
            String[] aLines = sVideoResolutionSubstring.split("\n|\r"); //get all rows
            String sVideoResolution = aLines[0]; //get the row with resolution-containing part
            String sResolution = "";
            int iCurrResolution = 0;
            int iWidth = 0;
            Pattern oPattern1;
            Matcher oMatcher1;

            // contains -- 1920x1080
            oPattern1 = Pattern.compile("[0-9]{2,4}x[0-9]{2,4}");
            oMatcher1 = oPattern1.matcher(sVideoResolution);

            if (oMatcher1.find())
                sResolution = oMatcher1.group();

            if (sResolution != null && sResolution.length() != 0)
            {   /*We don't know the position of frame's width and height. So the biggest value is taken*/
                String[] aResolutions = sResolution.split("x");
                for (int i = 0; i < aResolutions.length; i++)
                {
                    // The larger side wins, so both 1280x720 and 720x1280 give 1280.
                    iCurrResolution = Integer.valueOf(aResolutions[i]);
                    if (iCurrResolution > iWidth)
                        iWidth = iCurrResolution;
                }
                return iWidth;
            } //else, return error
        }
        return -1;
    }

    /**
     * Extract the frame rate of the video
     * @param sVideoInfo video details provided by ffmpeg
     * @return the video frame rate -- dependency: vGetVideoDetails
     */
    private double vParseVideoFrameRate(String sVideoInfo)
    {
        /*Original video line of frame rate: Stream #0:0: Video: h264 (Main), yuv420p, 1280x720, 30 fps, 30 tbr, 15360 tbn*/
        int iVideoFrameRateStartPoint = -1;
        Pattern oPattern = Pattern.compile("#0:.*Video:");
        Matcher oMatcher = oPattern.matcher(sVideoInfo);
        if (oMatcher.find())
            iVideoFrameRateStartPoint = sVideoInfo.indexOf(oMatcher.group()); //Video frame rate marker

        if (iVideoFrameRateStartPoint != -1)
        {
            String sVideoFrameRateSubstring = sVideoInfo.substring(iVideoFrameRateStartPoint);
            String[] aLines = sVideoFrameRateSubstring.split("\n|\r"); //get all rows
            String sVideoFrameRate = aLines[0]; //get the row with the frame rate
            String sFrameRate = "";

            Pattern oPattern1;
            Matcher oMatcher1;

            // get frame rate
            oPattern1 = Pattern.compile("[0-9]*\\.?[0-9]+[ \t]+fps");
            oMatcher1 = oPattern1.matcher(sVideoFrameRate);

            if (oMatcher1.find())
                sFrameRate = oMatcher1.group();

            if (sFrameRate != null && sFrameRate.length() != 0)
            {
                String[] aFrameRate = sFrameRate.split("\\s+");
                if(aFrameRate.length < 1)
                    return 0;
                try
                { return Double.valueOf(aFrameRate[0]); }
                catch (NumberFormatException e)
                { } //return error
            } //else, return error
        }
        return 0;
    }

    /**
     * Extract the creation time of the video
     * @param sVideoInfo video details provided by ffmpeg
     * @return the video creation time -- dependency: vGetVideoDetails
     */
    private String vParseVideoCreationTime(String sVideoInfo)
    {
        /*Original line of creation time: creation_time   : YYYY-MM-DD hh:mm:ss */
        int iVideoCreationMarkerPoint = sVideoInfo.indexOf("creation_time");
        if (iVideoCreationMarkerPoint != -1)
        {
            String sVideoCreationTimeSubstring = sVideoInfo.substring(iVideoCreationMarkerPoint);
            String[] aLines = sVideoCreationTimeSubstring.split("\n|\r"); //get all rows
            String sVideoCreationTime = aLines[0]; //get the row with the creation time
            String sCreationTime = "";

            Pattern oPattern1;
            Matcher oMatcher1;

            // get creation time
            oPattern1 = Pattern.compile("[0-9]+-[0-9]+-[0-9]+[ \t]+[0-9]+:[0-9]+:[0-9]+");
            oMatcher1 = oPattern1.matcher(sVideoCreationTime);

            if (oMatcher1.find())
                sCreationTime = oMatcher1.group();

            if (sCreationTime != null && sCreationTime.length() != 0)
                return sCreationTime;
        }
        return null;
    }

    /**
     * Get the video duration
     * @param sVideo The video to be examined
     * @return the result of the operation
     */
    public int GetVideoDuration(String sVideo)
    {
        // Probes the file again on every call. Any failed field gives -1, so a file with no width
        // or frame rate returns -1 even when its duration was found.
        TranscoderErrors oTranscoderError = vGetVideoMetadata(sVideo);
        if(oTranscoderError != TranscoderErrors.Succes )
            return -1;
        else
            return mVideoDuration;
    }

    /**
     * Get the video creation time
     * @param sVideo The video that creation time is being examined
     * @return the result of the operation
     */
    public String GetVideoCreationTime(String sVideo)
    {
        // null means either a failed probe or no creation time in the output.
        TranscoderErrors oTranscoderError = vGetVideoMetadata(sVideo);
        if(oTranscoderError != TranscoderErrors.Succes )
            return null;
        else
            return mVideoCreationTime;
    }

}
