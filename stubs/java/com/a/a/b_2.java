// Stand-in for the video cache's CacheListener: told how much of a source is cached.
package com.a.a;

import java.io.File;

public interface b_2 {
    void a(File cacheFile, String url, int percentsAvailable);
}
