/*
 * Unpacks an expansion archive found in a directory into a target directory, then marks completion
 * with a stamp file. The constructor picks the archive path and a version from the file names it
 * finds. extractFiles unpacks every entry, reports progress as a fraction of the summed
 * uncompressed sizes, and creates the stamp only after all entries are written.
 * filesAlreadyExtracted checks that same stamp, so both depend on the obbVersion fixed at
 * construction.
 */
package net.syvevo.downloader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ObbExtractionHandler implements ExtractionHandler {
    private String targetDirectory;
    private String obbFilePath;
    private int obbVersion;
    private OnProgressChangedListener progressListener = null;

    /**
     * The directory is scanned once, and each file name is appended to obbDirectory_ directly, so
     * the argument needs a trailing separator. If no file matches, obbFilePath keeps its default
     * null and extractFiles fails.
     */
    public ObbExtractionHandler(String targetDirectory_, String obbDirectory_) {
        targetDirectory = targetDirectory_;

        // Scan for .obb files!
        File folder = new File(obbDirectory_);
        // listFiles returns null when the path is missing or is not a directory; that case gets
        // version -1 and no path.
        if (folder.listFiles() == null) {
            obbFilePath = null;
            obbVersion = -1;
        } else {
            for (File fileEntry : folder.listFiles()) {
                if (!fileEntry.isDirectory()) {
                    String obbFileName = fileEntry.getName();

                    // If .dev.obb file exists, return that immediately
                    if (obbFileName.contains(".dev.")) {
                        // A ".dev." file overrides any main file, even one seen earlier, and ends
                        // the scan at once.
                        obbVersion = -1;
                        obbFilePath = obbDirectory_ + obbFileName;
                        return;
                    }

                    // When several main archives exist, the last match in listFiles order is kept,
                    // and that order is unspecified.
                    if (obbFileName.contains("main") && obbFileName.endsWith(".obb")) {
                        // The delimiter skips runs of non-digits, so nextInt reads the first digit
                        // run. For example, "main.12.pkg.obb" gives 12, while a name with no
                        // digits throws NoSuchElementException.
                        Scanner scanner = new Scanner(obbFileName).useDelimiter("[^0-9]+");
                        obbVersion = scanner.nextInt();
                        obbFilePath = obbDirectory_ + obbFileName;
                    }
                }
            }
        }
        Log.d("ObbExtractionHandler", "ObbFilePath: " + obbFilePath);
    }

    @Override
    public void extractFiles() throws Exception {
        Log.d("ObbExtractionHandler", "Extracting files!");
        if (obbFilePath == null) {
            Log.d("ObbExtractionHandler", "No files found!");
            throw new FileNotFoundException("No expansion files found!");
        }

        ZipFile zipFile = new ZipFile(obbFilePath);

        Enumeration entries = zipFile.entries();
        byte[] buffer = new byte[16384];

        long totalSize = 0;
        long extractedSize = 0;

        // The first pass sums uncompressed sizes so that progress can be reported as a fraction of
        // the whole archive.
        while (entries.hasMoreElements()) {
            totalSize += ((ZipEntry) entries.nextElement()).getSize();
        }

        entries = zipFile.entries();
        // The separator is appended so that a sibling directory such as "out2" cannot pass a
        // prefix test meant for "out".
        String targetPath = new File(targetDirectory).getCanonicalPath() + File.separator;

        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();

            String entryPath = targetDirectory + File.separator + entry.getName();
            File destPath = new File(entryPath);
            // Entries are written only inside the target directory
            if (!destPath.getCanonicalPath().startsWith(targetPath)) {
                throw new ZipException("Entry outside the target directory: " + entry.getName());
            }

            // Assure parent directory exists
            destPath.getParentFile().mkdirs();

            if (entry.isDirectory()) {
                // Directory entries count toward progress but create nothing beyond the mkdirs
                // above.
                extractedSize += entry.getSize();
                continue;
            }

            Log.d("ObbExtractionHandler", "Extracting" + entryPath);
            BufferedInputStream inStream = new BufferedInputStream(zipFile
                    .getInputStream(entry));
            BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(
                    destPath));

            long bytes = 0;
            int len;

            try {
                while ((len = inStream.read(buffer)) > 0) {
                    bytes+=len;
                    outStream.write(buffer, 0, len);
                    if (progressListener != null) {
                        // Progress is fed per buffer. With totalSize 1000, extractedSize 400 and
                        // bytes 100, the listener receives 0.5.
                        progressListener.onProgressChanged(
                                (extractedSize + bytes) / (float)totalSize);
                    }
                }

                outStream.flush();
            } finally {
                outStream.close();
                inStream.close();
            }

            // After a file finishes, progress advances by the entry's recorded size rather than by
            // the bytes counted.
            extractedSize += entry.getSize();

            if (progressListener != null) {
                progressListener.onProgressChanged(extractedSize / (float)totalSize);
            }
        }

        zipFile.close();

        // The stamp is created last, so any failure earlier leaves filesAlreadyExtracted false and
        // the extraction runs again.
        getExtractionStampFile().createNewFile();
    }

    @Override
    public void extractFiles(String srcFilename, String dstFilename) throws Exception {
        // Both filenames are ignored; this always extracts the archive chosen in the constructor.
        extractFiles();
    }

    @Override
    public boolean filesAlreadyExtracted() {
        return getExtractionStampFile().exists();
    }

    private File getExtractionStampFile() {
        // Version -1 covers both the dev file and the unreadable-directory case and gives the dev
        // stamp. Otherwise the version is part of the stamp name, so an archive with a new version
        // number is extracted again.
        if (obbVersion == -1) {
            return new File(targetDirectory + "/" + "expansion_files_extracted_dev");
        } else {
            return new File(targetDirectory + "/" + "expansion_files_extracted_" + obbVersion);
        }
    }

    @Override
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

}
