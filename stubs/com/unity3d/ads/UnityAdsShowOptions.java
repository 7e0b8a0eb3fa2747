// Stand-in for the Unity Ads SDK (not its real code): only the members the adapters call.
package com.unity3d.ads;

public class UnityAdsShowOptions {
    private String objectId;

    public void setObjectId(String objectId) { this.objectId = objectId; }

    String getObjectId() { return objectId; }
}
