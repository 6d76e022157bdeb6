/*
 * Holds one friend's profile fields for contact sync. The fields are filled by setters, or, for
 * the numeric id only, from a JSON object. Most setters store their argument as given. setBirthday
 * rewrites slash dates into year-month-day form, and the String overloads of the time setters
 * parse timestamps into epoch milliseconds, with 0 meaning unknown. Instances order by userID
 * alone.
 */
package org.tornerex.program.android.sync.facebook;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class FacebookFriend implements Comparable<FacebookFriend> {

  // ***************************************************************************
  // ** Member Variables
  // ***************************************************************************

  long userID = -1;

  String firstName = null;

  String middleName = null;

  String lastName = null;

  String gender = null;

  String username = null;

  String bio = null;

  String birthday = null;

  String emailAddress = null;

  String homeCity = null;

  String location = null;

  String politics = null;

  String relationshipStatus = null;

  String religion = null;

  String marriedTo = null;

  String website = null;

  URL photo = null;

  String statusMessage = null;

  /**
   * Epoch milliseconds; 0 means no time was set or the text form failed to parse, and the same
   * holds for checkinTime.
   */
  long statusMessageTime = 0;

  String checkin = null;

  long checkinTime = 0;

  // ***************************************************************************
  // ** Constructor
  // ***************************************************************************

  public FacebookFriend() {

  }

  public FacebookFriend(long userID) {
    this.userID = userID;
  }

  /**
   * Only the id is read from the JSON; every other field stays null until a setter fills it.
   */
  public FacebookFriend(JSONObject friend) {
    toComponent(friend);
  }

  // ***************************************************************************
  // ** Methods
  // ***************************************************************************

  public String getBio() {
    return bio;
  }

  public String getBirthday() {
    return birthday;
  }

  public String getCheckin() {
    return checkin;
  }

  public long getCheckinTime() {
    return checkinTime;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public boolean hasEmailAddress() {
    // True only for a non-null, non-empty value; a string of spaces still counts as present.
    // hasFirstName and hasLastName use the same test.
    return (emailAddress != null && !emailAddress.equals(""));
  }

  public boolean hasFirstName() {
    return (firstName != null && !firstName.equals(""));
  }

  public boolean hasLastName() {
    return (lastName != null && !lastName.equals(""));
  }

  public String getFirstName() {
    return firstName;
  }

  public String getGender() {
    return gender;
  }

  public String getHomeCity() {
    return homeCity;
  }

  public String getLastName() {
    return lastName;
  }

  public String getLocation() {
    return location;
  }

  public String getMarriedTo() {
    return marriedTo;
  }

  public String getMiddleName() {
    return middleName;
  }

  public URL getPhoto() {
    return photo;
  }

  public String getPolitics() {
    return politics;
  }

  public String getRelationshipStatus() {
    return relationshipStatus;
  }

  public String getReligion() {
    return religion;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public long getStatusMessageTime() {
    return statusMessageTime;
  }

  public long getUserID() {
    return userID;
  }

  public String getUsername() {
    return username;
  }

  public String getWebsite() {
    return website;
  }

  public void setBio(String bio) {
    this.bio = bio;
  }

  public void setBirthday(String birthday) {
    // Null and empty input both become "", so after this call the field is never null.
    if (birthday == null || birthday.equals("")) {
      this.birthday = "";
    }
    else {
      int firstSlashPosition = birthday.indexOf('/');
      // Searches only past the first slash; it gives -1 when the string has a single slash or
      // none.
      int secondSlashPosition = birthday.indexOf('/', firstSlashPosition + 1);
      if (firstSlashPosition > 0) {
        // we have month/day/year, or just month/day
        if (secondSlashPosition > firstSlashPosition + 1) {
          String month = birthday.substring(0, firstSlashPosition);
          String day = birthday.substring(firstSlashPosition + 1, secondSlashPosition);
          String year = birthday.substring(secondSlashPosition + 1);
          this.birthday = year + "-" + month + "-" + day;
        }
        else {
          // With one slash, as in "12/25", the year is filled with "0000", so the result is
          // "0000-12-25".
          String month = birthday.substring(0, firstSlashPosition);
          String day = birthday.substring(firstSlashPosition + 1);
          this.birthday = "0000-" + month + "-" + day;
        }
      }
      else {
        // A string with no slash, or one that starts with a slash, gives "".
        this.birthday = "";
      }
    }
  }

  public void setCheckin(String checkin) {
    this.checkin = checkin;
  }

  public void setCheckinTime(long checkinTime) {
    this.checkinTime = checkinTime;
  }

  public void setCheckinTime(String checkinTime) {
    try {
      // Expects text such as "2011-03-05T14:20:00+0000"; the Z letter reads an RFC 822 offset like
      // +0000. A new formatter is built on each call.
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"); //$NON-NLS-1$
      Date date = dateFormatter.parse(checkinTime);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);

      this.checkinTime = calendar.getTimeInMillis();
    }
    catch (Throwable t) {
      // Any failure, including null or differently formatted text, stores 0 instead of throwing.
      this.checkinTime = 0;
    }
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public void setHomeCity(String homeCity) {
    this.homeCity = homeCity;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setMarriedTo(String marriedTo) {
    this.marriedTo = marriedTo;
  }

  public void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public void setPhoto(URL photo) {
    this.photo = photo;
  }

  public void setPolitics(String politics) {
    this.politics = politics;
  }

  public void setRelationshipStatus(String relationshipStatus) {
    this.relationshipStatus = relationshipStatus;
  }

  public void setReligion(String religion) {
    this.religion = religion;
  }

  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }

  public void setStatusMessageTime(long statusMessageTime) {
    this.statusMessageTime = statusMessageTime;
  }

  public void setStatusMessageTime(String statusMessageTime) {
    try {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"); //$NON-NLS-1$
      Date date = dateFormatter.parse(statusMessageTime);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);

      this.statusMessageTime = calendar.getTimeInMillis();
    }
    catch (Throwable t) {
      // As in setCheckinTime(String), a parse failure stores 0.
      this.statusMessageTime = 0;
    }
  }

  public void setUserID(long userID) {
    this.userID = userID;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setWebsite(String website) {
    this.website = website;
  }

  public void toComponent(JSONObject friend) {
    try {
      // A missing or non-numeric "id" gives -1, the same as the unset default. A null object
      // throws inside the try, the throw is swallowed, and the id stays unchanged.
      userID = friend.optLong("id", -1);
    }
    catch (Throwable t) {
    }

  }

  @Override
  public int compareTo(FacebookFriend another) {
    // Compares explicitly instead of subtracting, so ids far apart cannot overflow into the wrong
    // sign. The order is ascending by userID, and friends with equal ids compare as 0 even when
    // their other fields differ.
    long otherID = another.getUserID();
    if (otherID == userID) {
      return 0;
    }
    else if (otherID < userID) {
      return 1;
    }
    else {
      return -1;
    }
  }
}
