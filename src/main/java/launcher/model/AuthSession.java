/*
 * Holds an access token, token type and user, with snake_case JSON keys mapped by Gson
 * annotations; of() fixes the type to "bearer", and getters replace null with "" or "bearer".
 */
package launcher.model;

import com.google.gson.annotations.SerializedName;

public class AuthSession {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    private UserProfile user;

    public static AuthSession of(String accessToken, UserProfile user) {
        AuthSession session = new AuthSession();
        session.accessToken = accessToken;
        session.tokenType = "bearer";
        session.user = user;
        return session;
    }

    public String getAccessToken() { return accessToken == null ? "" : accessToken; }
    public String getTokenType() { return tokenType == null ? "bearer" : tokenType; }
    public UserProfile getUser() { return user; }
    /**
     * False when there is no user; otherwise uses the profile's case-insensitive role check.
     */
    public boolean hasRole(String role) { return user != null && user.hasRole(role); }
}
