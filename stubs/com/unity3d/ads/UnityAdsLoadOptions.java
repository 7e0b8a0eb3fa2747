// Stand-in for the Unity Ads SDK (not its real code): only the members the adapters call.
package com.unity3d.ads;

// Tells apart loads of the same placement by the object id given here and to show.
public class UnityAdsLoadOptions {
    private String objectId;

    public void setObjectId(String objectId) { this.objectId = objectId; }

    String getObjectId() { return objectId; }
}
