// Stand-in for the video cache's FileNameGenerator: the cache file name for a source URL.
package com.a.a.a;

public interface c_2 {
    String a(String url);
}
