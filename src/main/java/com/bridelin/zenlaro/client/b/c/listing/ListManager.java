package com.bridelin.zenlaro.client.b.c.listing;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.data.access.KeyIndex;
import com.bridelin.zenlaro.client.data.access.MainMenuRunner;
import com.bridelin.zenlaro.client.customization.CustomizationApplier;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.search2.QuickSorter;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Controller;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.EventHandler;
import com.bridelin.zenlaro.client.event.Lease;
import com.bridelin.zenlaro.client.event.State;
import com.bridelin.zenlaro.client.context.StorageContext;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.context.store.AbstractStore;
import com.bridelin.zenlaro.client.context.store.FlagStore;
import com.bridelin.zenlaro.client.context.store.RecordStore;
import com.bridelin.zenlaro.client.model.FlaggedMovelet;
import com.bridelin.zenlaro.client.model.Movelet;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Keeps the loaded movelets, the category tree built from them, the link and dependent script
 * indexes, expiry scheduling and the stack of running movelet ids.
 */
public final class ListManager
{
  private int                         state;
  public HierarchicalCategoryState    rootNode;
  public long                         lastCheckTime;
  private MainMenuRunner              scriptEngine;
  public final Hashtable              movelets              = new Hashtable();
  private DataaccessManager           performance           = null;
  public int                          depth                 = 0;

  private final Hashtable             expiryTimes           = new Hashtable();
  private Integer                     nextExpiryId          = null;
  private long                        nextExpiryTime        = Long.MAX_VALUE;

  public Boolean                      passwordMissing       = null;
  public boolean                      needsRefresh          = true;
  private Boolean                     pendingRefresh        = null;
  public boolean                      changed               = true;
  public final Vector                 pendingIds            = new Vector();

  private final Hashtable             linkIndex             = new Hashtable();
  private final Hashtable             dependentIndex        = new Hashtable();
  private final Hashtable             itemCache             = new Hashtable();

  public final ManagerFactory         context;
  public final Clock                  settings;
  private final Lease                 idleChecker;
  public final AbstractHandler        dataSource;
  public final boolean                hasDataSource;
  private final StorageContext        session;
  private final AbstractStore         dataStore;
  private final ErrorHandler          errorLog;
  public final Hashtable              loadingIds;
  public final Vector                 queuedIds;
  private final EventHandler          taskQueue;
  public final Controller             eventDispatcher;
  private final KeyIndex              listStore;
  private final EngineConfig          config;
  private final CustomizationApplier  contextHolder;
  private boolean                     lastMenuChanged;
  public final boolean                prefetchEnabled;
  public final Stack                  runningIds;

  public ListManager(ManagerFactory mloc, AbstractStore st, ErrorHandler el, Clock s, StorageContext sto, EventHandler tq, Controller sq, Lease il)
  {
    context = mloc;
    settings = s;
    idleChecker = il;

    dataSource = s.config;
    hasDataSource = (dataSource != null);
    session = sto;

    dataStore = st;
    errorLog = el;

    loadingIds = new Hashtable();
    queuedIds = new Vector();
    taskQueue = tq;
    eventDispatcher = sq;
    listStore = context.keyIndex;
    config = context.config;
    contextHolder = context.customization;
    // Seeded here so the first hasChanged call does not report the current menu flag as a change.
    lastMenuChanged = config.dataPending;
    prefetchEnabled = context.clock.getType() == 2;
    runningIds = new Stack();

    // A configured data source requires a data store.
    if (dataSource != null)
    {
      if (dataStore == null)
        throw new NullPointerException("DataaccessSPI is null");
    }
  }

  /**
   * A pending true is never downgraded by a later false; refreshIfNeeded clears it. now=true also
   * resets passwordMissing to null, so the missing-password dialog can be raised again.
   */
  public final void setPendingRefresh(boolean now)
  {
    if (now)
      passwordMissing = null;

    if (pendingRefresh == null || !pendingRefresh.booleanValue())
      pendingRefresh = new Boolean(now);
  }

  /**
   * passwordMissing has three states: null means not yet detected, TRUE means the dialog is due,
   * FALSE means it was already shown. Showing the dialog moves it to FALSE.
   */
  private void showMissingPasswordDialog()
  {
    if (passwordMissing != null && passwordMissing.booleanValue())
    {
      eventDispatcher.addRecord(context.codec.decrypt("info-title"), context.codec.decrypt("missing-password"), context.codec.decrypt("command-ok"), config.shadowColor, config.clearColor, config.whitePaint);
      passwordMissing = Boolean.FALSE;
    }
  }

  /**
   * Rebuilds the category tree from scratch. When neither info nor redraw is set, only the
   * movelets already held are placed into the new tree. Otherwise everything is reloaded from the
   * store.
   */
  public final void reloadAll(boolean info, boolean redraw)
  {
    try
    {
      needsRefresh = true;
      rootNode = new HierarchicalCategoryState();

      if (redraw || info)
      {
        int[] ids;
        byte[] userName = config.takeRawBytes();

        // The running performance is closed before the store is read; the same is done before
        // every fetch and script evaluation below.
        stopCurrentPerformance();
        ids = dataStore.listMoveletIds(userName);
        // The indexes are cleared here because indexLinks only appends; without this, a reload
        // would duplicate link and dependent entries.
        movelets.clear();
        linkIndex.clear();
        dependentIndex.clear();
        expiryTimes.clear();

        for (int i = 0; i < ids.length; i++)
        {
          int key = ids[i];
          Integer keyObj = new Integer(key);

          if (settings.step > 0)
            loadingIds.remove(keyObj);

          RecordStore rec = dataStore.getRecord(key);

          // When a data source is configured, a missing record is fatal. Without one, the id is
          // skipped.
          if (rec == null)
          {
            if (dataSource != null)
              throw new NullPointerException("ListManager: _dataaccessSPI.fetchMovelet() returned null");
            continue;
          }

          Movelet result = rec.getMeta();

          if (result == null)
          {
            if (dataSource != null)
              throw new NullPointerException("ListManager: store.fetchMovelet() returned null");
            continue;
          }

          result.load(session.getCipher(), true);

          // The footer script runs only on an info reload, with a fully enabled engine. A failure
          // is logged and loading continues with this movelet.
          if (info)
          {
            final CipherMode perf = context.cipherFor(result);

            final byte[] footer = result.getFooter();

            if (DataUtils.isNotEmpty(footer))
            {
              ensureEngine(result, perf, true);

              try
              {
                scriptEngine.execute(footer);
              }
              catch (Exception e)
              {
                final String input = result + "/" + StringUtils2.bytesToString(footer);
                errorLog.onError(new ZenlaroException((short) 351, input, e, (byte) 2, new Integer(result.muid)));
              }
              finally
              {
                releaseEngine();
              }
            }
          }

          runInitScript(result);

          if (prefetchEnabled)
          {
            runScripts(result);
          }

          // Must come before updateExpiry, which reads the movelet back from this table.
          movelets.put(keyObj, result);
          updateExpiry(keyObj, true);

          indexLinks(result);
        }

        // needsRefresh was set above, so reloadIds does not return early even for an empty table.
        reloadIds(movelets.keys(), false);
      }
      else
      {
        reloadIds(movelets.keys(), false);
      }
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 50, (info && redraw), e);
    }

  }

  public final void addMovelet(Movelet newMovelet)
  {
    try
    {
      newMovelet.load(session.getCipher(), true);

      // The movelet is kept only when no user name is configured, it has no primary data, or its
      // primary data equals the user name. Otherwise the call does nothing.
      if (DataUtils.isEmpty(config.takeRawBytes()) || DataUtils.isEmpty(newMovelet.primaryData) || DataUtils.contentEquals(config.takeRawBytes(), newMovelet.primaryData))
      {
        final CipherMode perf = getPerformanceFor(newMovelet, true);
        final Integer idObj = new Integer(newMovelet.muid);

        movelets.put(idObj, newMovelet);

        if (newMovelet.enabled && !loadingIds.contains(idObj))
        {
          FlagStore info = dataStore.info();
          FlaggedMovelet info_movelet = new FlaggedMovelet(newMovelet);

          // The flag record is written only once per id. The menu event is raised only when a
          // cipher is available.
          if (info.getFlag(idObj.intValue()) == null)
          {
            info_movelet.encrypt(session.getCipher());
            dataStore.info().addFlagged(info_movelet);
          }

          if (perf != null)
          {
            eventDispatcher.addEvent(new MenuEntry(info_movelet, perf, (byte) 0));
          }
        }

        if (settings.step > 0)
        {
          queuedIds.removeElement(idObj);
          loadingIds.remove(idObj);
        }

        updateExpiry(idObj, true);

        needsRefresh = true;
        changed = true;

        runInitScript(newMovelet);

        if (prefetchEnabled)
        {
          runScripts(newMovelet);
        }

        updateTreeNode(newMovelet, perf);

        indexLinks(newMovelet);
      }
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 58, newMovelet, e, (byte) 3, newMovelet != null ? new Integer(newMovelet.muid) : null);
    }
  }

  /**
   * Adds entries to two timestamp-keyed indexes. Link entries are added only when the movelet has
   * a body script, dependent entries only when it has a checksum script. The names array is
   * indexed in step with the timestamps.
   */
  private void indexLinks(Movelet movelet)
  {
    if (movelet.getTimestamps() != null && DataUtils.isNotEmpty(movelet.getBody()))
    {
      final long[] dates = movelet.getTimestamps();
      final String[] labels = movelet.getNames();
      for (int idx = 0, length = dates.length; idx < length; idx++)
      {
        final Long key = new Long(dates[idx]);
        final String name = labels[idx];
        final Vector ids;
        if (linkIndex.containsKey(key))
        {
          ids = (Vector) linkIndex.get(key);
        }
        else
        {
          linkIndex.put(key, (ids = new Vector()));
        }
        ids.add(new NamedLink(movelet.muid, key, name));
      }
    }
    if (movelet.getDates() != null && DataUtils.isNotEmpty(movelet.getChecksum()))
    {
      final long[] dates = movelet.getDates();
      for (int idx = 0, length = dates.length; idx < length; idx++)
      {
        final Long key = new Long(dates[idx]);
        final Vector ids;
        if (dependentIndex.containsKey(key))
        {
          ids = (Vector) dependentIndex.get(key);
        }
        else
        {
          dependentIndex.put(key, (ids = new Vector()));
        }
        ids.add(new IdTimestampPair(movelet.muid, key));
      }
    }
  }

  public final void runLinkFunction(long timestamp, String value, String old, int operation)
  {
    final Long key = new Long(timestamp);
    if (linkIndex.containsKey(key))
    {
      final Vector mels = (Vector) linkIndex.get(key);
      for (int idx = 0; idx < mels.size(); idx++)
      {
        final NamedLink entry = (NamedLink) mels.get(idx);
        // A blank entry name matches any value; otherwise the name must equal value.
        if (key.equals(entry.timestamp) && ((entry.name == null || entry.name.trim().equals("")) || entry.name.equals(value)))
        {
          Movelet movelet = (Movelet) movelets.get(new Integer(entry.id));

          final long SAVE = 1L;
          final long REMOVE = 2L;
          final long REVERT = 3L;

          long op = 0;

          // Operation 60, 62 and 64 map to 1, 2 and 3; any other code passes 0.
          switch (operation)
          {
          case 60:
            op = SAVE;
            break;
          case 62:
            op = REMOVE;
            break;
          case 64:
            op = REVERT;
            break;
          }

          final byte[] file = movelet.getBody();
          if (DataUtils.isNotEmpty(file))
          {
            try
            {
              final CipherMode perf = context.cipherFor(movelet);
              ensureEngine(movelet, perf, true);

              try
              {
                byte[] melFunction = null;

                // The body script is first evaluated to a function, which is then called with
                // (timestamp, value, old, op). The inner catches record which of the two steps
                // failed.
                try
                {
                  melFunction = scriptEngine.evaluateBytes(file);
                }
                catch (Exception e)
                {
                  final String input = "mel=" + StringUtils2.bytesToString(file);
                  throw new ZenlaroException((short) 367, input, e, (byte) 2, new Integer(movelet.muid));
                }

                try
                {
                  Object[] args = new Object[] { key, value, old, new Long(op) };
                  scriptEngine.callFunction(melFunction, args);
                }
                catch (Exception e)
                {
                  final String input = "melFunction=" + StringUtils2.bytesToString(melFunction);
                  throw new ZenlaroException((short) 367, input, e, (byte) 2, new Integer(movelet.muid));
                }
              }
              finally
              {
                releaseEngine();
              }
            }
            catch (Exception e)
            {
              final String input = key + "," + value + "/" + old + "/" + op;
              errorLog.onError(new ZenlaroException((short) 367, input, e, (byte) 2, new Integer(movelet.muid)));
            }
          }
        }
      }
    }
  }

  public final void runDependentFunction(long timestamp, String value, int operation)
  {
    final Long key = new Long(timestamp);
    if (dependentIndex.containsKey(key))
    {
      final Vector mels = (Vector) dependentIndex.get(key);
      for (int idx = 0; idx < mels.size(); idx++)
      {
        final IdTimestampPair entry = (IdTimestampPair) mels.get(idx);
        if ((key.equals(entry.timestamp)))
        {
          final Movelet movelet = (Movelet) movelets.get(new Integer(entry.id));

          final long SAVE = 1L;
          final long REMOVE = 2L;
          final long REVERT = 3L;

          long op = 0;

          // Operation 68 maps to 1. Operation 70 maps to 3 when value is null and to 2 otherwise.
          // Any other code passes 0.
          switch (operation)
          {
          case 68:
            op = SAVE;
            break;
          case 70:
            op = (value == null) ? REVERT : REMOVE;
            break;
          default:
            op = 0;
            break;
          }

          final byte[] file = movelet.getChecksum();
          if (DataUtils.isNotEmpty(file))
          {
            try
            {
              final CipherMode perf = context.cipherFor(movelet);
              ensureEngine(movelet, perf, true);

              try
              {
                byte[] melFunction = null;

                try
                {
                  melFunction = scriptEngine.evaluateBytes(file);
                }
                catch (Exception e)
                {
                  final String input = "mel=" + StringUtils2.bytesToString(file);
                  throw new ZenlaroException((short) 368, input, e, (byte) 2, new Integer(movelet.muid));
                }

                try
                {
                  Object[] args = new Object[] { key, value, new Long(op) };
                  scriptEngine.callFunction(melFunction, args);
                }
                catch (Exception e)
                {
                  final String input = "melFunction=" + StringUtils2.bytesToString(melFunction);
                  throw new ZenlaroException((short) 368, input, e, (byte) 2, new Integer(movelet.muid));
                }
              }
              finally
              {
                releaseEngine();
              }
            }
            catch (Exception e)
            {
              final String input = key + "/" + value + "/" + op;
              errorLog.onError(new ZenlaroException((short) 368, input, e, (byte) 2, new Integer(movelet.muid)));
            }
          }
        }
      }
    }
  }

  /**
   * The tree is updated only when a cipher is available. The engine is released on both paths.
   */
  public final void removeMovelet(Movelet ml)
  {
    final CipherMode perf = getPerformanceFor(ml, true);

    if (perf == null)
    {
      releaseEngine();
    }
    else
    {
      try
      {
        ml.load(session.getCipher(), false);

        rootNode.addLeaf(ml.decodeFieldNames(perf), ml);
      }
      finally
      {
        releaseEngine();
      }
    }

    final Integer idObj = ml.muid;
    // Removing the movelet first makes updateExpiry drop its expiry entry and pick the next one.
    movelets.remove(idObj);
    updateExpiry(idObj, false);
    listStore.removeId(idObj);
    changed = true;

    if (prefetchEnabled)
    {
      itemCache.remove(idObj);
    }

    if (settings.step > 0)
    {
      queuedIds.removeElement(idObj);
      loadingIds.remove(idObj);
    }

    eventDispatcher.setPriority(ml.muid);

    if (ml.getTimestamps() != null && DataUtils.isNotEmpty(ml.getBody()))
    {
      final long[] dates = ml.getTimestamps();
      for (int idx = 0, length = dates.length; idx < length; idx++)
      {
        final Long key = new Long(dates[idx]);
        // Each index list is replaced by a filtered copy rather than edited in place, so a loop
        // already holding the old list is unaffected. An emptied list stays in the map.
        Vector items = new Vector();
        if (linkIndex.containsKey(key))
        {
          final Vector ids = (Vector) linkIndex.get(key);
          items = new Vector();
          for (int item = 0; item < ids.size(); item++)
          {
            final NamedLink entry = (NamedLink) ids.get(item);
            if (entry.id != ml.muid)
            {
              items.add(entry);
            }
          }
          linkIndex.put(key, items);
        }
      }
    }
    if (ml.getDates() != null && DataUtils.isNotEmpty(ml.getChecksum()))
    {
      final long[] dates = ml.getDates();
      for (int idx = 0, length = dates.length; idx < length; idx++)
      {
        final Long key = new Long(dates[idx]);
        Vector items = new Vector();
        if (dependentIndex.containsKey(key))
        {
          final Vector ids = (Vector) dependentIndex.get(key);
          items = new Vector();
          for (int item = 0; item < ids.size(); item++)
          {
            final IdTimestampPair entry = (IdTimestampPair) ids.get(item);
            if (entry.id != ml.muid)
            {
              items.add(entry);
            }
          }
          dependentIndex.put(key, items);
        }
      }
    }
  }

  private void runInitScript(Movelet movelet)
  {
    final byte[] file = movelet.getPicture();

    try
    {
      if (DataUtils.isNotEmpty(file))
      {
        final CipherMode perf = context.cipherFor(movelet, null);
        ensureEngine(movelet, perf, false);
        scriptEngine.runWithCache(file, movelet.muid);
      }
    }
    catch (Exception e)
    {
      final String input = movelet + "/" + StringUtils2.bytesToString(file);
      errorLog.onError(new ZenlaroException((short) 350, input, e, (byte) 2, new Integer(movelet.muid)));
    }
  }

  /**
   * Runs the hint, extra, attachment, thumbnail and extra-group scripts in that fixed order, and
   * only when at least one of them is present.
   */
  private void runScripts(Movelet movelet)
  {
    final byte[] file1 = movelet.getHint();
    final byte[] file2 = movelet.getExtra();
    final byte[] file3 = movelet.getAttachment();
    final byte[] file4 = movelet.getThumbnail();
    final byte[][] file5 = movelet.getExtraGroups();

    try
    {
      final boolean hintValid = DataUtils.isNotEmpty(file1);
      final boolean subtitleValid = DataUtils.isNotEmpty(file2);
      final boolean timeoutValid = DataUtils.isNotEmpty(file3);
      final boolean priorityValid = DataUtils.isNotEmpty(file4);
      boolean extraValid = false;
      for (int idx = 0; idx < file5.length; idx++)
      {
        if (DataUtils.isNotEmpty(file5[idx]))
        {
          extraValid = true;
          break;
        }
      }

      if (hintValid || timeoutValid || subtitleValid || priorityValid || extraValid)
      {
        final CipherMode perf = context.cipherFor(movelet, null);
        ensureEngine(movelet, perf, false);

        if (hintValid)
        {
          scriptEngine.runWithCache(file1, movelet.muid);
        }
        if (subtitleValid)
        {
          scriptEngine.runWithCache(file2, movelet.muid);
        }
        if (timeoutValid)
        {
          scriptEngine.runWithCache(file3, movelet.muid);
        }
        if (priorityValid)
        {
          scriptEngine.runWithCache(file4, movelet.muid);
        }
        if (extraValid)
        {
          for (int idx = 0; idx < file5.length; idx++)
          {
            if (DataUtils.isNotEmpty(file5[idx]))
            {
              scriptEngine.runWithCache(file5[idx], movelet.muid);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // failures of the prefetch scripts are ignored
    }
  }

  public final CipherMode getPerformanceFor(Movelet movelet, boolean doing)
  {
    CipherMode ret = context.cipherFor(movelet, null);

    // TRUE is set only from null, so once the dialog has been shown (FALSE) a missing cipher does
    // not raise it again until passwordMissing is reset.
    if (ret == null && doing)
    {
      if (passwordMissing == null)
      {
        passwordMissing = Boolean.TRUE;
      }
    }

    return ret;
  }

  public final void reloadIds(Enumeration ids, boolean redraw)
  {
    try
    {
      // Returns early only when nothing is marked for refresh and the given enumeration is empty.
      if (!needsRefresh && ids != null && !ids.hasMoreElements())
        return;

      if (ids != null)
      {
        while (ids.hasMoreElements())
        {
          final Integer idObj = (Integer) ids.nextElement();
          final Movelet newEntry = (Movelet) movelets.get(idObj);

          if (newEntry != null)
          {
            final CipherMode perf = getPerformanceFor(newEntry, false);
            updateTreeNode(newEntry, perf);

            if (prefetchEnabled && perf != null && redraw)
            {
              toListItem(new Integer(newEntry.muid), true);
            }
          }
          else
          {
            // A queued id is left to the queue handling below, so it is not fetched here.
            if (settings.step > 0)
            {
              if (queuedIds.contains(idObj))
                continue;
            }

            stopCurrentPerformance();
            RecordStore rec = dataStore.getRecord(idObj.intValue());

            if (rec != null)
            {
              final Movelet result = rec.getMeta();

              if (result == null && dataSource != null)
                throw new NullPointerException("ListManager: store.fetchMovelet() returned null");

              final CipherMode perf = getPerformanceFor(result, true);
              updateTreeNode(result, perf);

              // Every fetched movelet is placed in the tree, but only one with flags 0 is kept in
              // the table.
              if (result.flags == 0)
              {
                movelets.put(new Integer(result.muid), result);
              }
            }
          }
        }
      }

      if (settings.step > 0)
      {
        final Enumeration loads = loadingIds.elements();
        while (loads.hasMoreElements())
        {
          final FlaggedMovelet fail = (FlaggedMovelet) loads.nextElement();
          final Integer idObj = fail.muid;
          // A loading entry with status 2 that is neither queued nor already held is shown in the
          // list.
          if (!queuedIds.contains(idObj) && !movelets.containsKey(idObj) && fail.status == 2)
          {
            movelets.put(idObj, fail);

            updateTreeNode(fail, getPerformanceFor(fail, false));
          }
        }

        final Enumeration queue = queuedIds.elements();
        while (queue.hasMoreElements())
        {
          final Integer idObj = (Integer) queue.nextElement();

          Movelet newEntry = (Movelet) movelets.get(idObj);
          if (newEntry == null)
          {
            stopCurrentPerformance();
            RecordStore rec = dataStore.getRecord(idObj.intValue());
            if (rec == null)
              continue;
            newEntry = rec.getMeta();
          }

          // Queued ids are placed in the tree and then dropped from the table and from loadingIds.
          updateTreeNode(newEntry, getPerformanceFor(newEntry, false));
          movelets.remove(idObj);
          loadingIds.remove(idObj);
        }
      }
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 56, this, e, (byte) 3);
    }
    finally
    {
      // The refresh mark is cleared even when reloading failed.
      needsRefresh = false;
    }
  }

  /**
   * Does nothing without a cipher; in that case the id also stays in pendingIds.
   */
  public final void updateTreeNode(Movelet itemll, CipherMode p)
  {
    boolean visible = false;

    if (p != null)
    {
      try
      {
        itemll.load(session.getCipher(), false);

        String[] pass1 = itemll.decodeFieldNames(p);
        String[] pass2 = itemll.decodeValueGroups(p);
        String[] pass3 = itemll.decodeLabels(p);
        byte[] pass4 = itemll.getSalt();
        byte[] pass5 = itemll.getNonce();
        byte[] pass6 = itemll.getSignature();
        String[] pass7 = itemll.decodeTokens(p);

        final Integer idObj = new Integer(itemll.muid);

        // Only movelets that are not queued and have flags 0 can be visible. A picture script
        // decides visibility when present; otherwise isEnabled does.
        if ((settings.step <= 0 || !queuedIds.contains(idObj)) && itemll.flags == 0)
        {
          visible = DataUtils.isNotEmpty(itemll.getPicture()) ? evaluateVisibility(itemll, p) : itemll.isEnabled();
        }

        if (!visible)
        {
          rootNode.addLeaf(pass1, itemll);
        }
        else
        {
          rootNode.update(pass1, pass2, pass3, pass4, pass5, pass6, pass7, itemll, readPriorityValue(itemll, p));
        }

        pendingIds.remove(idObj);
      }
      finally
      {
        releaseEngine();
      }
    }
  }

  /**
   * A null path returns the root. Any missing segment returns null.
   */
  private HierarchicalCategoryState findNode(String[] pathFragments)
  {
    HierarchicalCategoryState group = rootNode;

    if (pathFragments != null)
    {
      for (int i = 0; i < pathFragments.length; i++)
      {
        group = group.getChild(pathFragments[i]);
        if (group == null)
          return null;
      }
    }

    return group;
  }

  /**
   * Has a side effect: it records config.dataPending, so a menu toggle is reported by one call
   * only. Any change of that flag counts, in either direction.
   */
  public final boolean hasChanged()
  {
    boolean changed2 = false;

    changed2 = (lastMenuChanged != config.dataPending);
    lastMenuChanged = config.dataPending;

    return (changed2 || this.changed || needsRefresh || (pendingRefresh != null && pendingRefresh.booleanValue()));
  }

  /**
   * Builds one path per level from depth down to the full path, plus the item path when a key is
   * given. For example, with depth 1 and path {a,b,c} this gives {a,b}, {a,b,c} and then
   * {a,b,c}+key. A path shorter than depth gives an empty array.
   */
  public final CategoryPath[] buildPrefixes(String[] path, Integer itemKey)
  {
    CategoryPath[] prefixes = null;

    if (path == null)
    {
      prefixes = new CategoryPath[0];
    }
    else
    {
      int size = path.length - depth;

      if (size < 0)
      {
        prefixes = new CategoryPath[0];
      }
      else
      {
        int p = 0;
        prefixes = new CategoryPath[size + (itemKey == null ? 0 : 1)];

        for (int idx = 0; idx < size; idx++)
        {
          p = depth + idx;
          String[] prefix = new String[p + 1];
          System.arraycopy(path, 0, prefix, 0, p + 1);
          prefixes[idx] = new CategoryPath(prefix);
        }

        if (itemKey != null)
        {
          prefixes[size] = new CategoryPath(path, itemKey);
        }
      }
    }

    return prefixes;
  }

  public final PreparedMenuHierarchy buildTree(String[] subPath, Integer selectedKey, boolean doing)
  {
    // The refresh can set changed to true, so changed is cleared only after it.
    refreshIfNeeded();
    changed = false;

    PreparedMenuHierarchy selectedNode = new PreparedMenuHierarchy(contextHolder, new CategoryPath(new String[0]), config.getMainMenuTitle(), null, null, null, (short) 60, 0L);
    return appendTreeNodes(rootNode, selectedNode, new String[0], subPath, selectedKey, doing);
  }

  /**
   * Fills elements.subItems with the sorted children and returns the node the selection path leads
   * to, or elements when the path ends here. parts loses one leading segment per level.
   */
  private PreparedMenuHierarchy appendTreeNodes(HierarchicalCategoryState group, PreparedMenuHierarchy elements, String[] fields, String[] parts, Integer currentKey, boolean doing)
  {
    Integer stressKey = null;

    // The id of the running movelet; its list item is rebuilt without the cache and shown
    // expanded.
    if (performance != null)
    {
      stressKey = new Integer(performance.getMovelet().muid);
    }

    final Enumeration children = group.getChildrenMap().elements();

    final Vector items = new Vector();
    PreparedMenuHierarchy selected = elements;

    while (children.hasMoreElements())
    {
      final HierarchicalCategoryState node = ((HierarchicalCategoryState) children.nextElement());
      final String label = node.categoryName;
      final String mainLabel = node.displayName;
      final String exceptLabel = node.subtextName;

      final byte hint = node.flags;
      final int count = node.countAll();
      final long subtext_timeout = node.timestamp;

      String[] names = new String[fields.length + 1];
      System.arraycopy(fields, 0, names, 0, fields.length);
      names[names.length - 1] = label;

      String[] fields2 = null;

      if (parts != null && parts.length > 0 && parts[0].equals(label))
      {
        fields2 = new String[parts.length - 1];
        System.arraycopy(parts, 1, fields2, 0, fields2.length);
      }

      final PreparedMenuHierarchy treeEntry = new PreparedMenuHierarchy(contextHolder, new CategoryPath(names), label, mainLabel, new Integer(count), exceptLabel, hint, subtext_timeout);

      // Only categories whose entry has a key greater than 0 are shown.
      if (treeEntry.getKey() != null && treeEntry.getKey().intValue() > 0)
      {
        PreparedMenuHierarchy treeNode = appendTreeNodes(node, treeEntry, names, fields2, currentKey, doing);

        items.addElement(treeEntry);

        if (stressKey == null && parts != null && parts.length == 1 && parts[0].equals(label))
        {
          treeEntry.expanded = true;
        }

        // A node is taken as selected only when it lies within the current depth.
        if (parts != null && parts.length > 0 && parts[0].equals(label) && depth >= names.length)
        {
          selected = treeNode;
        }
      }
    }

    if (doing)
    {
      final Vector futureEntries = group.getVisibleIds();
      final Vector preparedEntries = new Vector();

      for (int idx = 0; idx < futureEntries.size(); idx++)
      {
        final Integer entry = (Integer) futureEntries.get(idx);

        if (stressKey != null && stressKey.equals(entry))
        {
          PreparedMovelet e = toListItem(entry, true);
          if (e != null)
          {
            preparedEntries.add(e);
          }
        }
        else
        {
          PreparedMovelet e = toListItem(entry, false);
          if (e != null)
          {
            preparedEntries.add(e);
          }
        }
      }

      final PreparedMovelet[] prepared = new PreparedMovelet[preparedEntries.size()];
      preparedEntries.copyInto(prepared);
      QuickSorter.sort(prepared);

      for (int idx = 0; idx < prepared.length; idx++)
      {
        final CategoryPath commandPath = new CategoryPath(fields, (Integer) prepared[idx].getData());
        final PreparedMenuHierarchy treeEntry = new PreparedMenuHierarchy(contextHolder, commandPath, prepared[idx].getDisplayName(false), prepared[idx].getSubtext(), prepared[idx].getKey(), prepared[idx].getHotkey(), prepared[idx].getIcon(), prepared[idx].getPriority());
        if (prepared[idx].getData().equals(stressKey))
        {
          treeEntry.expanded = true;
        }
        items.addElement(treeEntry);
      }
    }

    PreparedMenuHierarchy[] cascade = new PreparedMenuHierarchy[items.size()];
    items.copyInto(cascade);
    QuickSorter.sort(cascade);
    elements.subItems = cascade;
    return selected;
  }

  /**
   * The order of mels and categories here does not matter, because the combined array is sorted.
   */
  public final PreparedItem[] getItems(String[] pathFragments)
  {
    PreparedCategory[] categories = collectFolders(pathFragments);
    PreparedMovelet[] mels = collectMoveletItems(pathFragments);
    PreparedItem[] arr = new PreparedItem[mels.length + categories.length];

    for (int idx = 0; idx < mels.length; idx++)
    {
      arr[idx] = mels[idx];
    }

    for (int idx = 0; idx < categories.length; idx++)
    {
      arr[mels.length + idx] = categories[idx];
    }

    QuickSorter.sort(arr);

    return arr;
  }

  /**
   * pendingRefresh supplies the info flag and config.reloadRequested the redraw flag. The dialog
   * is checked last so it reflects a missing password found during the reload.
   */
  public final void refreshIfNeeded()
  {
    if (pendingRefresh != null || config.reloadRequested)
    {
      reloadAll(pendingRefresh == null ? false : pendingRefresh.booleanValue(), config.reloadRequested);
      pendingRefresh = null;
      config.reloadRequested = false;
      changed = true;
    }

    reloadIds(listStore.drainPendingIds().keys(), true);
    showMissingPasswordDialog();
  }

  public final PreparedItem[] getPrimaryItems(String[] s)
  {
    return getItemsByType((byte) 1, s);
  }

  public final PreparedItem[] getSecondaryItems(String[] s)
  {
    return getItemsByType((byte) 2, s);
  }

  /**
   * Returns null when the path does not exist, unlike collectFolders and collectMoveletItems,
   * which return an empty array.
   */
  private PreparedItem[] getItemsByType(byte f, String[] pathFragments)
  {
    PreparedItem[] arr = null;

    HierarchicalCategoryState exact = findNode(pathFragments);

    if (exact != null)
    {
      Vector mids = new Vector();

      for (int idx = 0, size = exact.leafIds.size(); idx < size; idx++)
      {
        final Integer idObj = (Integer) exact.leafIds.elementAt(idx);
        if (exact.idLevels.containsKey(idObj) && ((Byte) exact.idLevels.get(idObj)).byteValue() == f)
        {
          mids.add(idObj);
        }
      }

      Integer[] ids = new Integer[mids.size()];
      mids.copyInto(ids);

      final HierarchicalCategoryState[] categories = exact.getChildrenByType(f);
      final int menuLength = ids.length;
      final int categoryLength = categories.length;

      arr = new PreparedItem[menuLength + categoryLength];

      for (int menu = 0, idx = 0; menu < menuLength; menu++, idx++)
      {
        arr[idx] = toListItem(ids[menu], false);
      }

      for (int cat = 0, idx = 0; cat < categoryLength; cat++, idx++)
      {
        final HierarchicalCategoryState category = categories[cat];

        String icon = category.iconName;

        // A category without an icon falls back to the quick-launch label text.
        if (StringUtils2.isBlank(icon))
        {
          icon = context.codec.decrypt("quicklaunch-label");
        }

        arr[menuLength + idx] = new PreparedCategory(category.categoryName, category.displayName, category.subtextName, category.flags, new Integer(category.countAll()), category.timestamp, icon, category.hotkeyName);
      }

      QuickSorter.sort(arr);
    }

    return arr;
  }

  private PreparedCategory[] collectFolders(String[] pathFragments)
  {
    PreparedCategory[] categories = null;

    try
    {
      HierarchicalCategoryState group = findNode(pathFragments);

      if (group == null)
      {
        categories = new PreparedCategory[0];
      }
      else
      {
        final Enumeration children = group.getChildrenMap().keys();
        Vector mels = new Vector();

        while (children.hasMoreElements())
        {
          String name = (String) children.nextElement();

          if (!StringUtils2.isBlank(name))
          {
            final HierarchicalCategoryState child = group.getChild(name);

            final int count = child.countAll();

            // Empty categories and blank names are left out.
            if (count > 0)
            {
              mels.addElement(new PreparedCategory(child.categoryName, child.displayName, child.subtextName, child.flags, new Integer(count), child.timestamp));
            }
          }
        }

        categories = new PreparedCategory[mels.size()];
        mels.copyInto(categories);
        QuickSorter.sort(categories);
      }
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 55, rootNode, e, (byte) 3);
    }

    return categories;
  }

  private PreparedMovelet[] collectMoveletItems(String[] pathFragments)
  {
    PreparedMovelet[] mels = null;

    try
    {
      HierarchicalCategoryState group = findNode(pathFragments);

      if (group == null)
      {
        mels = new PreparedMovelet[0];
      }
      else
      {
        final Vector futureEntries = group.getVisibleIds();
        final int childrenLength = futureEntries.size();
        final Vector preparedEntries = new Vector(childrenLength);

        for (int idx = 0; idx < childrenLength; idx++)
        {
          Integer entry = (Integer) futureEntries.elementAt(idx);
          final PreparedMovelet ipl = toListItem(entry, false);
          if (ipl != null)
          {
            preparedEntries.addElement(ipl);
          }
        }

        mels = new PreparedMovelet[preparedEntries.size()];
        preparedEntries.copyInto(mels);
        QuickSorter.sort(mels);
      }
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 53, rootNode, e, (byte) 3);
    }

    return mels;
  }

  /**
   * Returns null for unknown or compound ids. In prefetch mode a cached item is returned unless
   * forcefully is set.
   */
  public final PreparedMovelet toListItem(Integer moveletId, boolean forcefully)
  {
    try
    {
      final Movelet movelet = (Movelet) movelets.get(moveletId);

      if (movelet == null || movelet.hasExtras())
        return null;

      if (prefetchEnabled && !forcefully && itemCache.containsKey(moveletId))
      {
        return (PreparedMovelet) itemCache.get(moveletId);
      }

      final CipherMode cipher = context.cipherFor(movelet, null);

      final String hint = readTitle(movelet, cipher);
      final String exceptLabel = readSubtitle(movelet, cipher);
      final String deletionScript = movelet.decodeHint(cipher);
      final byte hint2 = (byte) readTimeoutValue(movelet, cipher);
      final long subtext_timeout = readPriorityValue(movelet, cipher);
      final String alias = movelet.decodeTitle(cipher);
      final Short version = new Short((short) movelet.getRevision());

      final ContentStore infoTab = new ContentStore(contextHolder, context.storage.getValueAccessor());
      final String[] fieldNames = movelet.getExtraNames();
      final String[] fieldNames2 = movelet.decodeExtraNames(cipher);
      final byte[][] infoScripts = movelet.getExtraGroups();
      final int fieldCount = (fieldNames == null ? 0 : fieldNames.length);

      for (int idx = 0; idx < fieldCount; idx++)
      {
        byte[] value = null;

        // Without extra-group scripts, the decoded name is used as the value, encoded in the
        // platform default charset.
        if (infoScripts == null)
        {
          value = fieldNames2[idx].getBytes();
        }
        else
        {
          value = encodeValue(movelet, cipher, infoScripts[idx], fieldNames2[idx]);
        }

        String key = fieldNames[idx];

        // A null value leaves the key out of the content.
        if (value != null)
        {
          infoTab.entries.put(key, value);
        }
      }

      final PreparedMovelet result = new PreparedMovelet(movelet.muid, hint, exceptLabel, deletionScript, hint2, subtext_timeout, infoTab, alias, version);

      if (prefetchEnabled)
      {
        itemCache.put(moveletId, result);
      }

      return result;
    }
    finally
    {
      releaseEngine();
    }
  }

  /**
   * Counterpart of toListItem for compound movelets only.
   */
  private PreparedMoveletWithState toCompoundItem(Integer id)
  {
    try
    {
      final Movelet movelet = (Movelet) movelets.get(id);

      if (movelet == null)
        return null;

      if (!movelet.hasExtras())
        return null;

      final CipherMode cipher = context.cipherFor(movelet, null);

      final String hint = readTitle(movelet, cipher);
      final String exceptLabel = readSubtitle(movelet, cipher);
      final String deletionScript = movelet.decodeHint(cipher);
      final byte hint2 = (byte) readTimeoutValue(movelet, cipher);
      final long subtext_timeout = readPriorityValue(movelet, cipher);

      final PreparedMoveletWithState result = new PreparedMoveletWithState(movelet.muid, hint, exceptLabel, deletionScript, hint2, subtext_timeout, new MoveletState(movelet));

      return result;
    }
    finally
    {
      releaseEngine();
    }
  }

  public final com.bridelin.zenlaro.client.prepared.MoveletState startMovelet(int id, State message)
  {
    needsRefresh = true;

    if (hasDataSource)
    {
      // debug text; it is built but not logged
      final StringBuilder b = new StringBuilder();
      b.append("startMovelet(");
      b.append("muid=").append(id);
      b.append(")");
    }
    try
    {
      // Closes any earlier run and clears the running stack before a new one starts.
      resetPerformance();
      performance = new DataaccessManager(context, id, 0, 0, new byte[64][]);

      try
      {
        com.bridelin.zenlaro.client.prepared.MoveletState r = new com.bridelin.zenlaro.client.prepared.MoveletState(this.context, message, message, message, this.settings, this.performance, this.errorLog, this.session, (byte) 0, null);
        // Throws when the id is already on the stack; the outer catch wraps this as error 51.
        pushMovelet(Integer.valueOf(id));
        eventDispatcher.setPriority(id);
        dataStore.info().setFlag(id, false);
        return r;
      }
      finally
      {
        performance.close();
        releaseEngine();
      }
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 51, id, e);
    }
  }

  private void stopCurrentPerformance()
  {
    if (performance != null)
    {
      performance.close();
    }
  }

  /**
   * The running stack is cleared only when a performance existed.
   */
  public final void resetPerformance()
  {
    if (performance != null)
    {
      stopCurrentPerformance();
      performance = null;
      runningIds.removeAllElements();
      changed = true;
    }
  }

  /**
   * Falls back to getKind when there is no attachment script or it fails.
   */
  private long readTimeoutValue(Movelet itemll, CipherMode c)
  {
    final byte[] file = itemll.getAttachment();

    if (DataUtils.isNotEmpty(file))
    {
      stopCurrentPerformance();
      ensureEngine(itemll, c, false);

      try
      {
        return scriptEngine.evaluateLong(file);
      }
      catch (Exception e)
      {
        final String input = itemll + "/" + StringUtils2.bytesToString(file);
        errorLog.onError(new ZenlaroException((short) 353, input, e, (byte) 2, new Integer(itemll.muid)));
      }
    }

    return itemll.getKind();
  }

  /**
   * An empty or failing picture script counts as visible.
   */
  private boolean evaluateVisibility(Movelet movelet, CipherMode c)
  {
    final byte[] file = movelet.getPicture();

    if (DataUtils.isNotEmpty(file))
    {
      stopCurrentPerformance();
      ensureEngine(movelet, c, false);

      try
      {
        return scriptEngine.evaluateCondition(file);
      }
      catch (Exception e)
      {
        final String input = movelet + "/" + StringUtils2.bytesToString(file);
        errorLog.onError(new ZenlaroException((short) 350, input, e, (byte) 2, new Integer(movelet.muid)));
      }
      finally
      {
        releaseEngine();
      }
    }

    return true;
  }

  private long readPriorityValue(Movelet itemll, CipherMode c)
  {
    final byte[] file = itemll.getThumbnail();

    if (DataUtils.isNotEmpty(file))
    {
      stopCurrentPerformance();
      ensureEngine(itemll, c, false);

      try
      {
        // The result is truncated to short. For example, 70000 becomes 4464, while the
        // getCreatedAt fallback is not truncated.
        return (short) scriptEngine.evaluateLong(file);
      }
      catch (Exception e)
      {
        final String input = itemll + "/" + StringUtils2.bytesToString(file);
        errorLog.onError(new ZenlaroException((short) 354, input, e, (byte) 2, new Integer(itemll.muid)));
      }
    }

    return itemll.getCreatedAt();
  }

  private String readTitle(Movelet movelet, CipherMode cipherMode)
  {
    final byte[] file = movelet.getHint();

    if (DataUtils.isNotEmpty(file))
    {
      stopCurrentPerformance();
      ensureEngine(movelet, cipherMode, false);

      try
      {
        String decrypted = null;
        decrypted = scriptEngine.evaluateString(file);
        return decrypted;
      }
      catch (Exception e)
      {
        final String input = movelet + "/" + StringUtils2.bytesToString(file);
        errorLog.onError(new ZenlaroException((short) 355, input, e, (byte) 2, new Integer(movelet.muid)));
      }
    }

    return movelet.decodeUserName(cipherMode);
  }

  private String readSubtitle(Movelet movelet, CipherMode cipherMode)
  {
    final byte[] file = movelet.getExtra();

    if (DataUtils.isNotEmpty(file))
    {
      stopCurrentPerformance();
      ensureEngine(movelet, cipherMode, false);

      try
      {
        String decrypted;
        decrypted = scriptEngine.evaluateString(file);
        return decrypted;
      }
      catch (Exception e)
      {
        final String input = movelet + "/" + StringUtils2.bytesToString(file);
        errorLog.onError(new ZenlaroException((short) 369, input, e, (byte) 2, new Integer(movelet.muid)));
      }
    }
    return movelet.decodeSecret(cipherMode);
  }

  /**
   * With no script, or when the script fails, the UTF-8 bytes of defaultValue are returned. A null
   * default gives null. A script result is returned as is.
   */
  private byte[] encodeValue(Movelet movelet, CipherMode cipherMode, byte[] file, String defaultValue)
  {
    byte[] decrypted = null;

    if (file == null || file.length <= 0)
    {
      try
      {
        decrypted = defaultValue == null ? null : defaultValue.getBytes("UTF-8");
      }
      catch (Exception e)
      {
        errorLog.onError(new ZenlaroException((short) 50, "encoding not supported. falling back to system default enconding", (byte) 2));
        decrypted = defaultValue.getBytes();
      }
    }
    else
    {
      if (DataUtils.isNotEmpty(file))
      {
        stopCurrentPerformance();
        ensureEngine(movelet, cipherMode, false);

        try
        {
          byte[] result = null;
          result = scriptEngine.evaluateBytes(file);
          return result;
        }
        catch (Exception e)
        {
          final String input = movelet + "/" + StringUtils2.bytesToString(file);
          errorLog.onError(new ZenlaroException((short) 419, input, e, (byte) 2, new Integer(movelet.muid)));
        }
      }

      try
      {
        decrypted = defaultValue == null ? null : defaultValue.getBytes("UTF-8");
      }
      catch (Exception e)
      {
        errorLog.onError(new ZenlaroException((short) 50, "encoding not supported. falling back to system default enconding", (byte) 2));
        decrypted = defaultValue.getBytes();
      }
    }

    return decrypted;
  }

  /**
   * The engine is reused only for the same movelet id. cipherMode and doing take effect only when
   * a new engine is created.
   */
  private void ensureEngine(Movelet movelet, CipherMode cipherMode, boolean doing)
  {
    try
    {
      if (this.scriptEngine == null)
      {
        this.scriptEngine = new MainMenuRunner(context, cipherMode, movelet, doing);
      }
      else
      {
        if (this.scriptEngine.getStackDepth() != movelet.muid)
        {
          this.scriptEngine.release();
          this.scriptEngine = new MainMenuRunner(context, cipherMode, movelet, doing);
        }
      }
    }
    catch (Exception e)
    {
      throw new ZenlaroException((short) 52, movelet + "/" + cipherMode + "/" + doing, e, (byte) 3, new Integer(movelet.muid));
    }
  }

  private void releaseEngine()
  {
    if (this.scriptEngine != null)
    {
      this.scriptEngine.release();
      this.scriptEngine = null;
    }
  }

  /**
   * Pending state is tracked only when step is greater than 0.
   */
  public final boolean isPending(int muid)
  {
    if (settings.step > 0)
    {
      Integer idObj = new Integer(muid);
      if (loadingIds.containsKey(idObj) || queuedIds.contains(idObj))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Errors are logged, not thrown. info=true replays a known flag: it is loaded with the user
   * cipher, not stored again, and no refresh is scheduled.
   */
  public final void publishMovelet(FlaggedMovelet flag, boolean info)
  {
    try
    {
      final CipherMode perf = getPerformanceFor((Movelet) flag, false);
      final FlagStore flagStore = this.dataStore.info();
      final Cipher userName = context.storage.getCipher();

      if (settings.step > 0 && !flag.enabled)
      {
        final Integer idObj = new Integer(flag.muid);

        queuedIds.removeElement(idObj);

        if (!loadingIds.containsKey(idObj) && !movelets.containsKey(idObj))
        {
          if (info)
          {
            flag.load(userName, false);
          }

          // Status 1 only records the load. Status 2 also shows the movelet. Status 4 and 5 are
          // kept for getState. Any other status is ignored but still marks a change.
          switch (flag.status)
          {
          case 1:
            {
              loadingIds.put(idObj, flag);
              break;
            }
          case 2:
            {
              loadingIds.put(idObj, flag);
              movelets.put(idObj, flag);
              if (!flag.hasExtras())
              {
                updateTreeNode(flag, perf);
              }

              needsRefresh = true;
              break;
            }
          case 4:
          case 5:
            {
              state = flag.status;
              loadingIds.put(idObj, flag);
              break;
            }
          }

          changed = true;

          if (flagStore.getFlag(flag.muid) == null && !info)
          {
            flag.encrypt(userName);
            flagStore.addFlagged(flag);
          }

          if (!info)
          {
            if (perf == null)
            {
              passwordMissing = Boolean.TRUE;
            }
            scheduleRefresh();
          }
        }

        if (!info)
        {
          if (perf != null)
          {
            // A menu event is raised only for a flagged, unacknowledged movelet with a cipher.
            if (flagStore.isFlagged(idObj.intValue()) && !flag.isLoaded())
            {
              flag.loadData(context.storage.getCipher());
              MenuEntry r = new MenuEntry(flag, perf, (byte) 0);
              eventDispatcher.addEvent(r);
            }
          }
        }
      }
      else
      {
        // On a replay, an enabled movelet that asks for update notices gets an event created with
        // enabled set to false.
        if (info && flag.enabled)
        {
          if (perf != null)
          {
            if (flag.encrypted && !flag.isLoaded())
            {
              flag.loadData(context.storage.getCipher());
              final MenuEntry r = new MenuEntry(flag, perf, (byte) 0);
              r.enabled = false;
              eventDispatcher.addEvent(r);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      errorLog.onError(new ZenlaroException((short) 59, flag.muid, e, (byte) 3, new Integer(flag.muid)));
    }
  }

  public final void scheduleRefresh()
  {
    final int trackId = taskQueue.getTrackId();
    // Throttle: a task is scheduled only when more than 750 ticks (50 when simulated) have passed
    // since lastCheckTime, with a delay of 1000 (60 when simulated). lastCheckTime is not updated
    // here.
    if (settings.tick() - lastCheckTime > (settings.simulated ? 50 : 750))
    {
      taskQueue.scheduleEvent(trackId, 246, null, (settings.simulated ? 60 : 1000));
    }

    showMissingPasswordDialog();
  }

  /**
   * Reports the last status 4 or 5 only while loads are pending; otherwise 0.
   */
  public final int getState()
  {
    int result = 0;
    if (settings.step > 0)
    {
      if (loadingIds.size() > 0)
      {
        result = state;
      }
    }
    return result;
  }

  /**
   * Drops cached items, expiry state, pending ids and every loading movelet, and resets the
   * password state.
   */
  public final void clearAll()
  {
    itemCache.clear();
    expiryTimes.clear();
    nextExpiryId = null;
    nextExpiryTime = Long.MAX_VALUE;
    pendingIds.clear();
    unloadRunning();
    passwordMissing = null;
  }

  public final void unloadRunning()
  {
    if (settings.step > 0)
    {
      // A snapshot is used because removeMovelet changes loadingIds during the loop.
      final Enumeration loadIds = DataUtils.snapshot(loadingIds.keys());
      while (loadIds.hasMoreElements())
      {
        final Integer idObj = (Integer) loadIds.nextElement();
        if (loadingIds.remove(idObj) != null)
        {
          final Movelet movelet = (Movelet) movelets.get(idObj);
          if (movelet != null)
          {
            removeMovelet(movelet);
          }
          changed = true;
        }
      }
      loadingIds.clear();
      queuedIds.removeAllElements();
      resetState();
    }
  }

  public final void resetState()
  {
    if (settings.step > 0)
    {
      state = 0;
    }
  }

  /**
   * A null id or an id already running is rejected, so no id is ever on the stack twice.
   */
  public final void pushMovelet(Integer id)
  {
    if (id == null || runningIds.contains(id))
      throw new ZenlaroException((short) 60, StringUtils2.vectorToString(runningIds) + " + " + id, (byte) 4, id);

    runningIds.push(id);
  }

  public final boolean isOnStack(int id)
  {
    return !runningIds.isEmpty() && runningIds.search(new Integer(id)) != -1;
  }

  public final void scheduleExpiry(Integer idObj)
  {
    updateExpiry(idObj, false);
  }

  /**
   * Recomputes the expiry of one id, then rescans every entry so nextExpiryId and nextExpiryTime
   * always name the earliest one. With no entries left, the id is null and the time is
   * Long.MAX_VALUE.
   */
  private void updateExpiry(Integer idObj, boolean clear)
  {
    final Movelet movelet = (Movelet) movelets.get(idObj);
    if (movelet == null)
    {
      expiryTimes.remove(idObj);
    }
    else
    {
      final short prio = movelet.getEffectivePriority();
      // An id is not scheduled when it has no cipher, has priority 0 or flags 1. A negative
      // priority is scheduled only when clear is true, which happens when the movelet is loaded or
      // added. Re-arming through takeNextExpiry or scheduleExpiry passes false, so a negative
      // priority fires once and a positive one repeats.
      if (context.cipherFor(movelet, null) == null || prio == 0 || (prio < 0 && !clear) || movelet.flags == 1)
      {
        expiryTimes.remove(idObj);
      }
      else
      {
        // The absolute priority counts seconds from now. For example, a priority of 30 or -30
        // gives now + 30000 ms.
        final long t = (Math.abs(prio) * 1000L) + System.currentTimeMillis();
        expiryTimes.put(idObj, new Long(t));
      }
    }
    long min = Long.MAX_VALUE;
    Integer id = null;
    Enumeration i = expiryTimes.keys();
    while (i.hasMoreElements())
    {
      Integer key2 = (Integer) i.nextElement();
      Long val = (Long) expiryTimes.get(key2);
      // The comparison is strict, so on equal times the first key the enumeration returns wins.
      if (min > val.longValue())
      {
        min = val.longValue();
        id = key2;
      }
    }
    nextExpiryId = id;
    nextExpiryTime = min;
  }

  /**
   * Returns the id that was due, then re-arms or drops it and picks the next one. nextExpiryId is
   * null when nothing is scheduled.
   */
  public final Integer takeNextExpiry()
  {
    final Integer entry = nextExpiryId;
    updateExpiry(nextExpiryId, false);
    return entry;
  }

  /**
   * Returns null while the idle lease is valid or nothing is scheduled. The value is in
   * milliseconds and is negative when the expiry is already overdue. For example, an expiry due in
   * 5000 ms gives 5000, or 65000 with extraTime.
   */
  public final Integer timeUntilNextExpiry(boolean extraTime)
  {
    Integer remaining = null;
    if ((idleChecker == null || !idleChecker.isValid()) && nextExpiryId != null)
    {
      int diff = (int) (nextExpiryTime - System.currentTimeMillis());
      if (extraTime)
      {
        diff += 60000; // wait extra
      }
      remaining = new Integer(diff);
    }

    return remaining;
  }

  /**
   * Keeps one item per state name; on equal priority the later item replaces the earlier one.
   * Returns null when the path or its hidden list is missing.
   */
  public final PreparedMoveletWithState[] getGroupedItems(String[] pathFragments)
  {
    PreparedMoveletWithState[] arr = null;

    HierarchicalCategoryState group = findNode(pathFragments);

    if (group != null)
    {
      final Vector futureEntries = group.hiddenIds;
      if (futureEntries != null)
      {
        final int size = futureEntries.size();
        Hashtable grouped = new Hashtable();

        for (int idx = 0; idx < size; idx++)
        {
          PreparedMoveletWithState compound = toCompoundItem((Integer) futureEntries.elementAt(idx));
          if (compound != null)
          {
            String key = compound.state.getName();
            if (grouped.containsKey(key))
            {
              PreparedMoveletWithState older = (PreparedMoveletWithState) grouped.get(key);
              if (compound.getPriority() >= older.getPriority())
              {
                grouped.put(key, compound);
              }
            }
            else
            {
              grouped.put(compound.state.getName(), compound);
            }
          }
        }

        arr = new PreparedMoveletWithState[grouped.size()];

        int ii = 0;
        for (Enumeration values = grouped.elements(); values.hasMoreElements(); ii++)
        {
          arr[ii] = (PreparedMoveletWithState) values.nextElement();
        }

        QuickSorter.sort(arr);
        return arr;
      }
    }
    return arr;
  }

  @Override
  public final String toString()
  {
    return "ListManager=[ _baseholder=" + rootNode + "; _listAll.size=" + movelets.size() + "; _currentPerformManager=" + performance + "]";
  }
}
