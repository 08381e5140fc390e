/*
 * Holds a user's id, email, nickname, roles and skin URL; a blank nickname reads as "Player" and
 * null roles as an empty list.
 */
package launcher.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {
    private long id;
    private String email;
    private String nickname;
    private List<String> roles = new ArrayList<>();
    @SerializedName("skin_url")
    private String skinUrl;

    public long getId() { return id; }
    public String getEmail() { return email; }
    public String getNickname() { return nickname == null || nickname.isBlank() ? "Player" : nickname; }
    public List<String> getRoles() { return roles == null ? List.of() : roles; }
    public String getSkinUrl() { return skinUrl; }
    public boolean hasRole(String role) {
        if (role == null || role.isBlank()) return false;
        for (String userRole : getRoles()) {
            // The match ignores case, so "ADMIN" matches a stored "admin"; a null or blank query
            // never matches.
            if (role.equalsIgnoreCase(userRole)) return true;
        }
        return false;
    }
}
