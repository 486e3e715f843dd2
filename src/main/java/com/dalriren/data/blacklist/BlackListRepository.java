/*
 * Stores blocked numbers in the database and keeps an in-memory set of them for quick lookups. The
 * first instance subscribes to the DAO's Flowable and replaces the static cache on every emission,
 * which is how the lookups in isInBlackListCache stay current. block, unblock and cache checks
 * first reduce a number to its national part. All writes are queued on a background executor and
 * return at once.
 */
package com.dalriren.data.blacklist;

import android.text.TextUtils;

import com.android.dialer.callblock.blacklist.BlackItem;
import com.dalriren.data.BaseRepository;
import com.dalriren.db.AbstractAppDatabase;
import com.dalriren.db.dao.BlockedPhoneNumberDao;
import com.dalriren.db.entitiy.ContactNumberEntity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.meevii.library.base.ExecutorUtil;
import com.socks.library.KLog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlackListRepository extends BaseRepository {

  private BlockedPhoneNumberDao dao;
  private static Disposable sSubscribe;
  /**
   * Stays null until the first emission arrives, and every cache check returns false until then.
   */
  private static Set<String> sCachedBlackNumbers;

  public BlackListRepository(AbstractAppDatabase db) {
    dao = db.blockedPhoneNumberDao();
    // The subscription is static, so all instances share one feed into the cache; a new one is
    // made only if none exists or the last one was disposed.
    if (sSubscribe == null || sSubscribe.isDisposed()) {
      sSubscribe = loadList()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .map(new Function<List<BlackItem>, List<String>>() {
            @Override
            public List<String> apply(List<BlackItem> blackItems) throws Exception {
              List<String> numbers = new ArrayList<>(blackItems.size());
              for (BlackItem item : blackItems) {
                numbers.add(item.getPhoneNumber());
              }
              return numbers;
            }
          })
          .subscribe(this::updateCache, ThrowableExtension::printStackTrace);
    }

  }

  /**
   * Maps each list from the DAO into BlackItems on the main thread, every time the DAO's Flowable
   * emits.
   */
  public Flowable<List<BlackItem>> loadList() {
    return dao.loadAllRecords()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(this::mapper);
  }

  /**
   * Replaces the whole set, so numbers deleted from the table also drop out of the cache.
   */
  private synchronized void updateCache(List<String> list) {
    sCachedBlackNumbers = new HashSet<>(list);
  }

  /**
   * The lookup number is normalized the same way block stores entries, so "+1 202 555 0123" is
   * checked as "2025550123".
   */
  public synchronized boolean isInBlackListCache(String number) {
    if (sCachedBlackNumbers == null) {
      return false;
    }
    String noCountryCodePhoneNumber = getNoCountryCodePhoneNumber(number);
    return sCachedBlackNumbers.contains(noCountryCodePhoneNumber);
  }

  /**
   * Stores the number exactly as given. Returns false for empty input or for a number already in
   * the cache. Returns true once the insert is queued, before the insert has run.
   */
  public boolean addListItem(String number) {
    if (TextUtils.isEmpty(number)) {
      return false;
    }
    if (isInBlackListCache(number)) {
      return false;
    }
    ContactNumberEntity item = new ContactNumberEntity();
    item.phoneNumber = number;
    // The empty check above guarantees at least one character, so this takes the first character
    // as the key, e.g. "2" for "2025550123".
    item.lookupKey = number.substring(0, 1);
    ExecutorUtil.submitNormal(() -> {
      dao.insert(item);
    });
    return true;
  }

  /**
   * Normalizes first, so the stored row holds only the national part.
   */
  public boolean block(String number) {
    return addListItem(getNoCountryCodePhoneNumber(number));
  }

  /**
   * Parsing with an empty region works only for numbers written with a leading +. Any other input
   * throws, and so does any other parse failure; in both cases the number comes back unchanged,
   * e.g. "2025550123" stays as is.
   */
  private String getNoCountryCodePhoneNumber(String number) {
    PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    try {
      PhoneNumber phoneNumber = util.parse(number, "");
      // getNationalNumber returns a long, and appending "" turns it into its decimal string.
      return phoneNumber.clearCountryCode().getNationalNumber() + "";
    } catch (Exception e) {
      KLog.e("blackList","phoneNumber:"+number);
      return number;
    }
  }

  /**
   * Deletes by the normalized number, which matches how block stored it.
   */
  public void unblock(String number) {
    ExecutorUtil.submitNormal(() -> {
      dao.deleteByPhone(getNoCountryCodePhoneNumber(number));
    });
  }

  public void deleteItemById(long id) {
    ExecutorUtil.submitNormal(() -> {
      dao.deleteById(id);
    });
  }

  /**
   * Wraps each entity in a BlackItem, keeping the order of the list.
   */
  private List<BlackItem> mapper(List<ContactNumberEntity> list) {
    List<BlackItem> items = new ArrayList<>(list.size());
    for (ContactNumberEntity item : list) {
      items.add(new BlackItem(item));
    }
    return items;
  }
}
