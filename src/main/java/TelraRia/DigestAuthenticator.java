/*
 * Client side of HTTP Digest access authentication. parseChallenge reads qop, algorithm, realm,
 * nonce and opaque from a server challenge, keeps one usable qop and derives a client nonce;
 * setCredentials and setRequest supply user, password, method, URI and body.
 * buildAuthorizationHeader then bumps the nonce count and calls computeDigest for the response
 * value, so credentials and request must be set before it. reset drops only challenge state, while
 * clear also drops credentials and request.
 */
package TelraRia;

class DigestAuthenticator
{
    private String realm = "";
    private String qop = "";
    private String nonce = "";
    private String opaque = "";
    private String algorithm = "";
    private String cnonce = "";
    /**
     * Restarts at 0 with each new client nonce and grows by one per header built; sent as the hex
     * of four bytes.
     */
    private int    nonceCount = 0;

    private String username = "";
    private String password = "";
    private String uri = "";
    private String method = "";
    private byte[] entityBody = new byte[0];

    /**
     * Leaves algorithm as MD5 rather than empty, so the default holds even before a challenge
     * names one.
     */
    public void reset()
    {
        realm = "";
        qop = "";
        nonce = "";
        opaque = "";
        algorithm = "MD5";
        cnonce = "";
        nonceCount = 0;
    }

    public void clear()
    {
        reset();

        username = "";
        password = "";
        uri = "";
        method = "";

        entityBody = new byte[0];
    }

    public DigestAuthenticator()
    {
        clear();
    }

    public void setCredentials(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public void setRequest(String method, String uri, byte[] body)
    {
        this.method = method;
        this.uri = uri;

        entityBody = body;
        // A null body becomes empty so auth-int hashing always has bytes to hash.
        if(entityBody == null) entityBody = new byte[0];
    }

    public void parseChallenge(String serverChallengeResponse)
    {
        reset();

        qop = extractParam(serverChallengeResponse, "qop");
        algorithm = extractParam(serverChallengeResponse, "algorithm");

        if(algorithm.length() == 0) algorithm = "MD5";

        realm = extractParam(serverChallengeResponse, "realm");
        nonce = extractParam(serverChallengeResponse, "nonce");
        opaque = extractParam(serverChallengeResponse, "opaque");

        if(qop.length() > 0)
        {
            // qop may list options, e.g. "auth,auth-int"; the first auth or auth-int wins, and if
            // neither appears qop stays empty and the digest uses the form without nonce count and
            // cnonce.
            String[] list = ByteUtil.split(qop, ",", true);
            qop = "";
            for(int i=0; i<list.length; i++)
            {
                if( list[i].equals("auth") ||
                    list[i].equals("auth-int") )
                {
                    qop = list[i];
                    break;
                }
            }
        }

        // A client nonce is needed only when qop is in use; hashing the challenge fields with the
        // current time gives each challenge a different one, and the count restarts with it.
        if(qop.length() > 0 && !cnonce.startsWith("*"))
        {
            cnonce = qop + algorithm + realm + nonce + opaque + System.currentTimeMillis();
            cnonce = hashHex(ByteUtil.MD5, cnonce);
            nonceCount = 0;
        }
    }

    public String computeDigest()
    {
        int encoding = -1;
        String cnonceHex = cnonce;
        // A leading * is removed before the value is used.
        if(cnonceHex.startsWith("*"))
        {
            cnonceHex = cnonceHex.substring(1);
        }

        String a1 = "";

        // For MD5 and MD5-sess, A1 is user:realm:password; MD5-sess replaces it with its hash
        // followed by :nonce:cnonce.
        if(algorithm.startsWith("MD5"))
        {
            encoding = ByteUtil.MD5;
            a1 = username + ":" + realm + ":" + password;

            if(algorithm.equals("MD5-sess"))
            {
                a1 = hashHex(encoding, a1) + ":" + nonce + ":" + cnonceHex;
            }
        }


        String a2 = method + ":" + uri;

        // auth-int appends the hash of the entity body to A2.
        if(qop.equalsIgnoreCase("auth-int"))
        {
            a2 = a2 + ":" + hashHex(encoding, ByteUtil.toText(entityBody));
        }

        // With qop the request part is nonce:nc:cnonce:qop:H(A2), without it just nonce:H(A2); the
        // response is then the hash of H(A1) joined with that part by a colon.
        String result = nonce + ":";

        if(qop.length() > 0)
        {
            String nc8 = ByteUtil.toText(ByteUtil.encode(ByteUtil.HEX,
                    ByteUtil.intToBytes(nonceCount, 4)));

            result = result + nc8 + ":" + cnonceHex + ":" + qop + ":";
        }

        result = result + hashHex(encoding, a2);

        return hashJoined(encoding, hashHex(encoding, a1), result);
    }

    public String buildAuthorizationHeader()
    {
        // No header is built without a user name or a parsed nonce.
        if( username.length() == 0 ||
            nonce.length() == 0)
        {
            return "";
        }

        StringBuffer result = new StringBuffer("Digest " + "username=\"" + username + "\"");
        result.append(", realm=\"" + realm + "\"");

        if(qop.length() > 0)
        {
            result.append(", qop=\"" + qop + "\"");
        }
        result.append(", algorithm=\"" + algorithm + "\"");
        result.append(", uri=\"" + uri + "\"");
        result.append(", nonce=\"" + nonce + "\"");

        // The count is bumped before computeDigest runs, so the nc sent and the nc hashed match;
        // the first header after a challenge sends a count of 1.
        nonceCount++;
        byte[] nonceValue4bytes = ByteUtil.intToBytes(nonceCount, 4);
        byte[] nonceValueHex8bytes = ByteUtil.encode(ByteUtil.HEX, nonceValue4bytes);

        String nc8 = ByteUtil.toText(nonceValueHex8bytes);
        result.append(", nc=" + nc8);

        String cnonceHex = cnonce;
        if(cnonceHex.startsWith("*"))
        {
            cnonceHex = cnonceHex.substring(1);
        }

        result.append(", cnonce=\"" + cnonceHex + "\"");

        String digest = computeDigest();

        result.append(", response=\"" + digest + "\"");

        if(opaque.length() > 0)
        {
            result.append(", opaque=\"" + opaque + "\"");
        }

        return result.toString();
    }


    /**
     * Finds name= and returns its value, honouring quotes: for realm="a,b", nonce="x" the opening
     * quote sets level 1, the comma inside is skipped, the closing quote drops level to 0, the
     * next comma ends the value and the quote before it is cut, giving a,b. An unquoted qop=auth,
     * x stops at the first comma and gives auth. An absent name gives "".
     */
    private static String extractParam(String serverChallengeResponse, String caseSensitiveParam)
    {
        int level = 0;
        int paramValueBegin = 0;
        int paramValueEnd = -1;

        int paramBegin = serverChallengeResponse.indexOf(caseSensitiveParam + "=");
        if(paramBegin == -1) return "";

        paramValueBegin = paramBegin + caseSensitiveParam.length() + 1;
        if(serverChallengeResponse.charAt(paramValueBegin) == '\"')
        {
            level++;
            paramValueBegin++;
        }

        for(int i=paramValueBegin; paramValueEnd == -1 && i<serverChallengeResponse.length(); i++)
        {
            char ch = serverChallengeResponse.charAt(i);
            switch(ch)
            {
                case ',':
                    if(level == 0) paramValueEnd = i;
                    if(paramValueEnd > 0 && serverChallengeResponse.charAt(paramValueEnd-1) == '\"')
                    {
                        paramValueEnd--;
                    }
                    break;
                case '\"':
                    level--;
                    break;
            }
        }

        if(paramValueEnd == -1)
        {
            // last parameter: drop only a closing quote
            paramValueEnd = serverChallengeResponse.length();
            if(paramValueEnd > paramValueBegin && serverChallengeResponse.charAt(paramValueEnd - 1) == '\"')
            {
                paramValueEnd--;
            }
        }

        return serverChallengeResponse.substring(paramValueBegin, paramValueEnd);
    }

    // hashes with the given algorithm, then hex-encodes
    private static String hashHex(int encoding, String s)
    {
        return ByteUtil.toText(ByteUtil.encode(ByteUtil.HEX, ByteUtil.encode(encoding, ByteUtil.toBytes(s))));
    }

    /**
     * Last hashing step: hashes secret:data, here H(A1) joined with the request part.
     */
    private static String hashJoined(int encoding, String user, String server)
    {
        return hashHex(encoding, user + ":" + server);
    }

}
