// Smallest declaration of a library internal (a Glide interface under a shrunk name) that the merged
// library code in app.common.AppServices implements; no member of it is called there.
package com.bumptech.glide.manager;

public interface n_2 {
}
