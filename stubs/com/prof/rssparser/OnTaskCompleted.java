// Replacement for the RSS-Parser library (com.prof.rssparser): told the parsed channel, or the error.
package com.prof.rssparser;

public interface OnTaskCompleted {
    void onTaskCompleted(Channel channel);

    void onError(Exception e);
}
