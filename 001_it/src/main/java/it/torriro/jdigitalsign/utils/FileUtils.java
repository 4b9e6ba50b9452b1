/*
 * Resolves a bare file name to an absolute path by checking the working directory, then the
 * Windows system folder, then java.library.path. It also manages numbered temporary files in a
 * subfolder of java.io.tmpdir. makeTempFile and cleanupTempDir build the same folder from
 * TEMP_DIR_NAME, so a cleanup removes files made by earlier makeTempFile calls. splitFileName
 * separates a base name from its extension for callers building such names.
 */
package it.torriro.jdigitalsign.utils;

import java.io.File;
import java.io.FilenameFilter;

public abstract class FileUtils
{
    /**
     * Public and non-final, so reassigning it changes the folder used by both temp-file methods.
     */
    public static String TEMP_DIR_NAME = "DigitalSignLite";

    public static String makeFullPath(String file) throws LocalizedException {
        File hFile = new File(file);
        if (hFile.exists()) return hFile.getAbsolutePath();
        if (StarterUtils.OsFamily.win.equals(StarterUtils.getOs())) {
            String system32 = "System32";
            // A 32-bit JVM on 64-bit Windows, detected by the ProgramFiles(x86) variable, gets
            // SysWOW64 as its system folder instead of System32.
            if (System.getenv("ProgramFiles(x86)") != null && StarterUtils.JavaArch.x32.equals(StarterUtils.getArch())) {
                system32 = "SysWOW64";
            }
            String FullPath = System.getenv("WINDIR") + File.separator + system32 + File.separator + file;
            if (new File(FullPath).exists()) return FullPath;
        }
        // Searched last, and the first entry that holds the file wins.
        for (String path : System.getProperty("java.library.path").split(File.pathSeparator))
        {
            String FullPath = path + File.separator + file;
            if (new File(FullPath).exists()) return FullPath;
        }
        // Reached only when no location has the file; the name is passed as the message argument.
        throw new LocalizedException("error.fileNotFound", file);
    }

    public static void cleanupTempDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), TEMP_DIR_NAME);
        // Deletes only the direct entries of the folder; subfolders are not recursed into, and a
        // failed delete is ignored.
        if (dir.exists())
            for (File file : dir.listFiles())
                file.delete();

    }
    public static File makeTempFile(String baseName, String extension) {
        File dir = new File(System.getProperty("java.io.tmpdir"), TEMP_DIR_NAME);
        return makeUniqueFile(dir, baseName, extension);
    }

    public static File makeUniqueFile(File dir, String baseName, final String extension) {
        if (!dir.exists()) dir.mkdirs();
        final String prefix = baseName + "-";
        String[] names = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix) && name.endsWith(extension);
            }
        });
        int index = 0;
        // Example: for baseName "doc" and extension ".pdf", existing doc-2.pdf and doc-x.pdf give
        // the suffixes "2" and "x"; "x" is skipped by the catch, so the maximum stays 2 and
        // doc-3.pdf is returned.
        for (String name : names) {
            // A name equal to prefix plus extension has an empty suffix, so it is skipped instead
            // of parsed.
            if (name.length() == prefix.length()+extension.length())
                continue;
            String suffix = name.substring(prefix.length(), name.length()-extension.length());
            try {
                int i = Integer.parseInt(suffix);
                if (i > index) index = i;
            }
            catch (NumberFormatException e) {}
        }
        // Numbering starts at 1 when no numbered file exists.
        return new File(dir, prefix + Integer.toString(index+1) + extension);
    }
    /**
     * Base name and extension pair; the extension keeps its leading dot and is empty when there is
     * none.
     */
    public static class NameExt
    {
        public final String name;
        public final String extension;

        private NameExt(String name, String extension) {
            this.name = name;
            this.extension = extension;
        }
    }

    public static NameExt splitFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0, as in ".profile", or as the last character counts as no extension;
        // "a.b.pdf" splits into "a.b" and ".pdf".
        if (dot <= 0 || dot >= fileName.length()-1)
            return new NameExt(fileName, "");
        else
            return new NameExt(fileName.substring(0, dot), fileName.substring(dot));
    }
}
