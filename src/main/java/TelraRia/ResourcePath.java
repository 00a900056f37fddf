package TelraRia;

/**
 * Internal class for storing a path. It allows for
 * a path that has a scheme and a prefix and one that does not.
 * It may also have an alias.
 */
class ResourcePath {
    public String path = "";
    public String scheme = "";
    public String prefix = "";
    public String alias = "";

    public ResourcePath() {
    }

    public ResourcePath(String path) {
        this.path = path;
        this.scheme = "";
        this.prefix = "";
        // With a single argument, the path also serves as its alias. Prefix and scheme stay empty.
        this.alias = path;
    }

    public ResourcePath(String scheme, String path, String prefix, String alias) {
        this.path = path;
        this.scheme = scheme;
        this.prefix = prefix;
        this.alias = alias;
    }

    public String getFullPath() {
        String path = this.path;
        // A slash is inserted only when the prefix is non-empty and lacks one. For example, prefix
        // "api" and path "x" give "api/x".
        if (this.prefix.length() > 0 && !this.prefix.endsWith("/"))
            path = "/" + path;
        return (this.prefix + path);
    }

    /**
     * Comparison ignores case. matchPath must not be null, since it is dereferenced for the
     * full-path test.
     */
    public boolean matches(String matchPath) {
        return (this.alias.equalsIgnoreCase(matchPath) || this.path.equalsIgnoreCase(matchPath)
              || matchPath.equalsIgnoreCase(this.getFullPath()));
    }
}
