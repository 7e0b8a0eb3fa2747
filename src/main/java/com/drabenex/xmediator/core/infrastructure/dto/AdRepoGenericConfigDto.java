package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig;
import com.google.gson.annotations.SerializedName;

public final class AdRepoGenericConfigDto {
    @SerializedName("swap_rew")
    private boolean swapRewarded;
    @SerializedName("swap_itt")
    private boolean swapInterstitial;

    public final AdRepositoryConfig.GenericConfig toDomain() {
        return new AdRepositoryConfig.GenericConfig(this.swapRewarded, this.swapInterstitial);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdRepoGenericConfigDto)) {
            return false;
        }
        AdRepoGenericConfigDto dto = (AdRepoGenericConfigDto) other;
        return this.swapRewarded == dto.swapRewarded &&
                this.swapInterstitial == dto.swapInterstitial;
    }

    @Override
    public int hashCode() {
        // The hash is swapRewarded's hash times 31 plus swapInterstitial's. Boolean.hashCode gives
        // 1231 for true and 1237 for false, so swapRewarded true with swapInterstitial false
        // hashes to 1231*31+1237 = 39398.
        return Boolean.hashCode(this.swapInterstitial) +
                (Boolean.hashCode(this.swapRewarded) * 31);
    }

    @Override
    public String toString() {
        return "AdRepoGenericConfigDTO(swapRewarded=" + this.swapRewarded +
                ", swapInterstitial=" + this.swapInterstitial + ")";
    }
}
