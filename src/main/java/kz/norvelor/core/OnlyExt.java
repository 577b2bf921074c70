/*
 * Filters directory listings to file names that end with a dot plus the given extension; the match
 * is case-sensitive.
 */
package kz.norvelor.core;

import java.io.File;
import java.io.FilenameFilter;

public class OnlyExt implements FilenameFilter {
    private final String mExtension;
    public OnlyExt(String ext) {
        mExtension = "." + ext;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(mExtension);
    }
}
