package com.tnkfactory.ad.reward;

import android.util.SparseArray;

import com.tnkfactory.ad.TnkAdListener;

/**
 * Keeps ads by id in two maps: loaded ones not yet shown and active ones on screen. Each map is
 * used as its own lock.
 */
class RewardAdCache {
	protected final SparseArray<AdRequest> activeAds = new SparseArray<AdRequest>();		// 노출 중인 광고
	protected final SparseArray<AdRequest> loadedAds = new SparseArray<AdRequest>();		// 로딩 된 광고

	/**
	 * Returns the active ad and removes it, or returns null when the id is absent.
	 */
	public AdRequest pollAd(int adId) {
		synchronized (activeAds) {
			AdRequest ret = activeAds.get(adId);
			activeAds.remove(adId);
			return ret;
		}
	}

	public String findReadyAdKey(String key) {
		// The empty check is a shortcut, taken under the lock like the scan: size() compacts the
		// array after a removal.
		synchronized (loadedAds) {
			if (loadedAds.size() == 0) return null;
			for (int i = 0; i < loadedAds.size(); i++) {
				AdRequest adRequest = loadedAds.valueAt(i);
				if (adRequest == null) continue;
				// A null key matches the first non-null entry in index order, which is the lowest
				// ad id.
				if (key == null || key.equals(adRequest.getKey())) {
					return adRequest.getKey();
				}
			}
		}
		return null;
	}

	// 로딩 된 광고 중에 key를 가진 광고를 반환한다.  key가 null이면 아무 키가 나온다.
	// 그리고 로딩된 광고를 제거한다.
	public AdRequest pollReadyAd(String key) {
		synchronized (loadedAds) {
			for (int i = 0; i < loadedAds.size(); i++) {
				AdRequest adRequest = loadedAds.valueAt(i);
				if (adRequest == null) continue;
				if (key == null || key.equals(adRequest.getKey())) {
					// The loop returns right after removing, so the index shift from the removal
					// does not matter.
					loadedAds.remove(adRequest.getId());
					return adRequest;
				}
			}
		}
		return null;
	}

	// active 상태의 광고를 반환(현재 쓰이지 않는 활성 상태의 광고 중 key를 갖는 광고)
	public AdRequest acquireAd(String key, TnkAdListener listener) {
		synchronized (activeAds) {
			for (int i = 0; i < activeAds.size(); i++) {
				AdRequest adRequest = activeAds.valueAt(i);
				// inUse is checked and set under the activeAds lock, so two callers never get the
				// same ad. The listener is replaced only when a non-null one is given.
				if (adRequest != null && !adRequest.inUse) {
					if (key == null || key.equals(adRequest.getKey())) {
						adRequest.inUse = true;
						if (listener != null) {
							adRequest.listener = listener;
						}
						return adRequest;
					}
				}
			}
		}
		return null;
	}

	// 로딩된 광고를 추가한다. 로딩된 광고는 아직 화면에 표시되지 않은 상태의 광고를 말한다.
	public void addReadyAd(AdRequest adRequest) {
		synchronized (loadedAds) {
			// An entry with the same id is replaced.
			loadedAds.put(adRequest.getId(), adRequest);
		}
	}

	// 화면에 표시되던 광고를 제거한다.
	public void removeActiveAd(AdRequest adRequest) {
		synchronized (activeAds) {
			activeAds.remove(adRequest.getId());
		}
	}

	// active 상태의 광고 중 키를 갖는 광고의 키를 반환한다.
	public String findActiveAdKey(String key) {
		synchronized (activeAds) {
			if (activeAds.size() == 0) return null;
			for (int i = 0; i < activeAds.size(); i++) {
				AdRequest adRequest = activeAds.valueAt(i);
				if (adRequest == null) continue;
				if (key == null || key.equals(adRequest.getKey())) {
					return adRequest.getKey();
				}
			}
		}
		return null;
	}

	// 광고를 화면에 표시함으로 캐시에 추가한다.
	public void addActiveAd(AdRequest adRequest) {
		synchronized (activeAds) {
			activeAds.put(adRequest.getId(), adRequest);
			adRequest.getKey();
		}
	}
}
