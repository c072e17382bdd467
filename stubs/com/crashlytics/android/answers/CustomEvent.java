package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Answers analytics event, which no registry here serves: a name and its
 * attributes, which Answers.logCustom writes to the log.
 */
public class CustomEvent {

    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        // Keeps every attribute as given, while the real event caps how many attributes there may
        // be and how long their strings are.
        attributes.put(key, value);
        return this;
    }
}
