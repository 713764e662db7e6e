/*
 * Coordinates offline media downloads. Download requests are validated, turned into media items
 * and handed to a download tracker. Queries merge database records with tracker tasks and answer
 * through a handler. Removal first marks entries in a download database; then, on a separate
 * delete thread, it cancels platform DownloadManager jobs and removes files, database rows and
 * stored offline licenses. One shared instance owns two background handler threads, and tracker
 * events reach registered listeners through managerCallback, which is subscribed only while at
 * least one listener is registered.
 */
package vdo.download;

import static vdo.support.VdoUtils.isNullOrEmpty;
import static vdo.support.VdoUtils.log;
import static vdo.support.VdoUtils.logInfo;

import androidx.media3.common.MediaItem;


import android.app.DownloadManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import app.attrs.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.DownloadTask;
import app.download.DownloadTracker;

import threading.ThreadChecker;

import vdo.storage.DownloadDatabase;
import vdo.storage.OfflineMediaInfo;

import vdo.support.VdoUrlUtils;

public class VdoDownloadManager
{
    /**
     * Shared instance, set by createInstance and null until the first call.
     */
    public static VdoDownloadManager instance;
    /**
     * Run at the start of each main public request method before any work is done.
     */
    public final ThreadChecker threadChecker;
    /**
     * Copy-on-write set, so the notification loops iterate over a snapshot while listeners are
     * added or removed without a concurrent modification error.
     */
    public final CopyOnWriteArraySet listeners;
    /**
     * Bound to the main looper and used by notifyListenersAsync.
     */
    public final Handler mainHandler;
    /**
     * Dedicated thread for cleanupStaleDownloads, so file deletion and license release run one at
     * a time and never on the worker thread.
     */
    public final HandlerThread deleteThread;
    public final Handler deleteHandler;
    /**
     * Runs queries and removal requests one after another in posting order.
     */
    public final HandlerThread workerThread;
    public final Handler workerHandler;
    /**
     * Tracker that owns the download tasks; it is not the platform DownloadManager, which
     * removeDownload fetches separately.
     */
    public DownloadTracker downloadManager;
    public Context appContext;
    /**
     * True while managerCallback is registered with the tracker; volatile, so other threads read
     * the latest value.
     */
    public volatile boolean listening = false;

    /**
     * Keeps the application context rather than the passed context, whose lifetime may be shorter
     * than this shared instance.
     */
    public VdoDownloadManager( Context context, String userAgent )
    {
        // The assignment happens inside the check, so appContext is set before it is checked for
        // null.
        Preconditions.checkNotNull( this.appContext = context.getApplicationContext() );

        listeners = new CopyOnWriteArraySet();
        mainHandler = new Handler( Looper.getMainLooper() );

        workerThread = new HandlerThread( VdoDownloadManager.class.getSimpleName() );
        // Each thread is started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        workerThread.start();
        workerHandler = new Handler( workerThread.getLooper() );

        deleteThread = new HandlerThread( VdoDownloadManager.class.getSimpleName() + "-DEL" );
        deleteThread.start();
        deleteHandler = new Handler( deleteThread.getLooper() );

        downloadManager = DownloadTask.getDownloadTracker( appContext );

        threadChecker = ThreadChecker.forContext( appContext );

        // Entries already marked for removal in the database are processed on the delete thread as
        // soon as the instance exists.
        scheduleCleanup();
    }


    /**
     * Same as createInstance with no user agent.
     */
    public static synchronized VdoDownloadManager getInstance( Context context )
    {
        return createInstance( context, null );
    }

    // singleton: parameters passed after the first call are ignored
    public static synchronized VdoDownloadManager createInstance( Context context, String userAgent )
    {
        if( instance == null )
            instance = new VdoDownloadManager( context, userAgent );
        return instance;
    }

    /**
     * Returns at once; removal runs later on the worker thread through removeEntries, and
     * listeners get onRemoved on the main thread.
     */
    public void removeDownloads( String... mediaIds )
    {
        threadChecker.check();

        workerHandler.post( () -> removeDownloadsInternal( mediaIds ) );
    }

    /**
     * Validates and prepares the download synchronously on the calling thread, with start true so
     * the tracker begins it.
     */
    public void startDownload( DownloadRequest downloadRequest )
    {
        threadChecker.check();

        boolean start = true;
        startDownloadTask( downloadRequest, start );
    }

    /**
     * Same path as startDownload but with start false, so the tracker only queues it.
     */
    public void queueDownload( DownloadRequest downloadRequest )
    {
        threadChecker.check();

        boolean start = false;
        startDownloadTask( downloadRequest, start );
    }

    public void resumeDownload( String mediaId )
    {
        threadChecker.check();

        downloadManager.resumeDownload( mediaId );
    }

    public void pauseDownload( String mediaId )
    {
        threadChecker.check();

        downloadManager.pauseDownload( mediaId );
    }

    /**
     * Reads status synchronously on the calling thread, unlike the query methods below, which post
     * to the worker.
     */
    public Map queryStatus( String[] mediaId )
    {
        threadChecker.check();

        DownloadDatabase dbHelper = DownloadDatabase.getInstance( appContext );
        return dbHelper.getStatus( mediaId );
    }

    /**
     * Unsubscribes from the tracker when the set is empty, even if the listener passed was null or
     * never registered.
     */
    public void removeListener( DownloadListener listener )
    {
        threadChecker.check();

        if( listener != null )
            listeners.remove( listener );

        if( listeners.isEmpty() )
            stopListening();
    }

    /**
     * Subscribes only when not already listening, so managerCallback is added once no matter how
     * many listeners register.
     */
    public void addListener( DownloadListener listener )
    {
        threadChecker.check();

        if( listener != null )
            listeners.add( listener );

        if( !listeners.isEmpty() && !listening )
            startListening();
    }

    /**
     * The result is the database records followed by the tracker tasks whose flag is false.
     */
    public void queryAllDownloads( DownloadRequestBuilder query, ResultCallback callback )
    {
        threadChecker.check();

        // Created on the calling thread so the callback runs back on its looper; new Handler()
        // throws if that thread has no looper. This local shadows the mainHandler field.
        Handler mainHandler = new Handler();

        workerHandler.post( () -> collectDownloads( query, mainHandler, callback ) );
    }

    /**
     * Same delivery path as queryAllDownloads, but only the tracker's flagged tasks are returned
     * and the database is not read.
     */
    public void queryCompletedDownloads( DownloadRequestBuilder query, ResultCallback callback )
    {
        threadChecker.check();

        Handler mainHandler = new Handler();

        workerHandler.post( () -> queryCompleted( query, mainHandler, callback ) );
    }

    // removes the matching downloads from the tracker
    public final void removeFromDownloader( String... mediaId )
    {
        String[] ids = mediaId;
        // Null filters fetch every tracker entry, and each entry is compared against each
        // requested id.
        List<SessionEvents> entries = downloadManager.getFilteredDownloads( null, null );
        for( SessionEvents sessionEvents : entries )
        {
            for( String id : ids )
            {
                if( sessionEvents.request.id.equals( id ) )
                {
                    try
                    {
                        // An IOException for one id is logged and the remaining entries and ids
                        // are still tried.
                        downloadManager.removeDownload( id );
                    }
                    catch( IOException e )
                    {
                        log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( e ) );
                    }
                }
            }
        }


    }

    /**
     * Paired with startListening; the flag records which of the two ran last.
     */
    public final void stopListening()
    {
        downloadManager.removeListener( managerCallback );
        listening = false;
    }

    public final void startListening()
    {
        downloadManager.addListener( managerCallback );
        listening = true;
    }

    public final void scheduleCleanup()
    {
        // Posted to the single delete thread, so cleanup passes queue up and never run alongside
        // each other.
        deleteHandler.post( () -> cleanupStaleDownloads() );
    }

    /**
     * Builds a media item with a DRM configuration carrying the license URL and a manifest URI,
     * then hands it to the tracker together with the start flag.
     */
    public final void startDownloadTask( DownloadRequest downloadRequest, boolean start )
    {
        // Throws IllegalArgumentException before anything is built if the track selection is
        // invalid.
        validateTracks( downloadRequest );

        L0.G0_2 renderersFactory = DownloadTask.createRenderersFactory( appContext );

        // The cast requires the selection's media to be an OfflineMediaInfo; any other type throws
        // ClassCastException here.
        OfflineMediaInfo mediaItem = ( ( OfflineMediaInfo ) downloadRequest.selection.media );

        MediaItem.DrmConfiguration drmConfiguration = new MediaItem.DrmConfiguration.Builder( C0.h_2.d )
                .setLicenseUri( mediaItem.licenseUrl )
                .build();

        Uri uri = Uri.parse( mediaItem.manifestUrl );
        // If extraJson is missing, has no token or URI building throws, the error is reported to
        // the database and the plain manifest URL is kept; a null result from buildUri also keeps
        // it.
        try
        {
            JSONObject object = new JSONObject( mediaItem.extraJson );
            String token = object.getString( "token" );
            Uri replaceQueryParam = VdoUrlUtils.buildUri( appContext, mediaItem.mediaId, mediaItem.playbackParams, token );
            if( replaceQueryParam != null )
                uri = replaceQueryParam;
        }
        catch( Exception ignore )
        {
            DownloadDatabase dbHelper = DownloadDatabase.getInstance( appContext );
            dbHelper.report( ignore, null, true );
        }

        MediaItem mediaItem2 = new MediaItem.Builder()
                .setMediaId( mediaItem.mediaId )
                .setUri( uri )
                .setDrmConfiguration( drmConfiguration )
                .build();

        downloadManager.prepareDownload( mediaItem2, renderersFactory, downloadRequest, start );
    }

    public final void queryCompleted( DownloadRequestBuilder query, Handler mainHandler, ResultCallback callback )
    {
        // Copied into a new list before it is posted to another thread.
        final List<SessionEvents> completedEvents = new ArrayList<>( downloadManager.getFilteredDownloadsByFlag( query.mediaIds, query.trackIndices, true ) );
        postResult( mainHandler, callback, completedEvents );
    }

    public final void collectDownloads( DownloadRequestBuilder query, Handler mainHandler, ResultCallback callback )
    {
        final DownloadDatabase dbHelper = DownloadDatabase.getInstance( appContext );
        List<SessionEvents> completedEvents;
        try
        {
            // A database failure is logged and replaced by an empty list, so tracker tasks are
            // still returned.
            completedEvents = dbHelper.getDownloads( query.mediaIds, query.trackIndices );
        }
        catch( SQLiteException | IllegalStateException ex )
        {
            log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( ex ) );
            completedEvents = new ArrayList<>();
        }

        // Tracker tasks with the flag false are appended after the database rows, in that order.
        final List<SessionEvents> taskEvents = downloadManager.getFilteredDownloadsByFlag( query.mediaIds, query.trackIndices, false );
        completedEvents.addAll( taskEvents );
        postResult( mainHandler, callback, completedEvents );
    }

    public final void postResult( Handler mainHandler, ResultCallback callback, List<SessionEvents> sessionEvents )
    {
        // The callback runs on the looper of the given handler, not on the worker thread.
        mainHandler.post( () -> deliverResult( callback, sessionEvents ) );
    }

    public final void removeDownloadsInternal( String... mediaIds )
    {
        removeEntries( mediaIds );
    }

    /**
     * Tears down one media id in a fixed order: read the stored key and license URL, cancel
     * platform download jobs, delete files, delete the database row, then release the license. The
     * key and URL are read before the row is removed, and most steps log their own errors so later
     * steps still run.
     */
    public final void removeDownload( DownloadDatabase dbHelper, String mediaId )
    {
        byte[] key = null;
        String licenseServer = null;
        try
        {
            String encodedKey = dbHelper.getOfflineKey( mediaId );
            // A malformed Base64 string throws IllegalArgumentException, which is caught below;
            // key stays null and licenseServer is left unread.
            if( encodedKey != null && !encodedKey.isEmpty() )
            {
                key = Base64.decode( encodedKey, Base64.DEFAULT );
            }

            licenseServer = dbHelper.getLicenseUrl( mediaId );
        }
        catch( JSONException | SQLiteException | IllegalStateException | IllegalArgumentException e )
        {
            log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( e ) );
        }

        // Stays empty if the JSON cannot be parsed, and then no platform jobs are removed.
        HashSet<Long> dmsIds = new HashSet<>();
        String s = dbHelper.getDownloadIds( mediaId );
        logInfo( VdoDownloadManager.class.getSimpleName(), "dlids: " + s );
        if( !isNullOrEmpty( s ) )
        {
            try
            {
                dmsIds = parseDmsIds( s );
            }
            catch( JSONException e )
            {
                log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( e ) );
            }


            long[] tmp = toLongArray( dmsIds );
            if( tmp != null && tmp.length != 0 )
            {
                logInfo( VdoDownloadManager.class.getSimpleName(), "rm " + tmp.length + " from dms" );
                // Per the platform API, removing by id also cancels a running download and deletes
                // its downloaded file.
                DownloadManager dMgr = ( DownloadManager ) appContext.getSystemService( Context.DOWNLOAD_SERVICE );
                dMgr.remove( tmp );
            }
        }

        try
        {
            s = dbHelper.getDownloadPath( mediaId );
            // Deletes only when the stored path contains the media id; for example, a path ending
            // in /abc for id abc is deleted, while an empty or unrelated path is left alone.
            if( !isNullOrEmpty( s ) && !isNullOrEmpty( mediaId ) && s.contains( mediaId ) )
            {
                logInfo( VdoDownloadManager.class.getSimpleName(), "rm " + s );
                deleteRecursively( new File( s ) );
            }
        }
        catch( Exception ignore )
        {
            log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( ignore ) );
        }

        try
        {
            dbHelper.removeEntry( mediaId );
            logInfo( VdoDownloadManager.class.getSimpleName(), "rm entry" );
        }
        catch( SQLiteException | IllegalStateException e )
        {
            log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( e ) );
        }

        // The license is released last, and only when both a non-empty key and a license URL were
        // read.
        if( key != null && key.length != 0 && !isNullOrEmpty( licenseServer ) )
        {
            try
            {
                releaseLicense( key, licenseServer );
                logInfo( VdoDownloadManager.class.getSimpleName(), "rm lic" );
            }
            catch( Exception e )
            {
                log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( e ) );
            }
        }//EoF offline license clean
    }

    /**
     * Depth first: children go before their directory, because File.delete fails on a non-empty
     * directory. A failed delete is only logged.
     */
    public final void deleteRecursively( File fileOrDirectory )
    {
        if( fileOrDirectory.isDirectory() )
        {
            File[] children = fileOrDirectory.listFiles();
            for( File child : children )
                deleteRecursively( child );
        }

        if( !fileOrDirectory.delete() )
            logInfo( VdoDownloadManager.class.getSimpleName(), "File not deleted" );
    }

    /**
     * Builds a helper for the license URL and asks it to release the given key; the finally step
     * runs whether or not the release throws.
     */
    public final void releaseLicense( byte[] keys, String licUrl )
        throws R0.m_2.a
    {
        R0.T_2 downloadHelper = R0.T_2.p( licUrl, new I0.q_2.b_2().e( VdoDownloadManager.class.getSimpleName() ), new R0.t_2.a() );
        try
        {
            downloadHelper.releaseLicense( keys );
        }
        finally
        {
            downloadHelper.s();
        }
    }

    /**
     * When started is true, onStarted receives the events; when it is false, onRemoved is called
     * and sessionEvents is ignored.
     */
    public final void notifyListeners( boolean started, String contentId, SessionEvents sessionEvents )
    {
        for( Iterator<DownloadListener> iterator = listeners.iterator(); iterator.hasNext(); )
        {
            DownloadListener l = iterator.next();
            if( started )
                l.onStarted( contentId, sessionEvents );
            else
                l.onRemoved( contentId );
        }
    }

    /**
     * Listeners are called on the main thread, whichever thread calls this.
     */
    public final void notifyListenersAsync( boolean started, String contentId, SessionEvents sessionEvents )
    {
        mainHandler.post( () -> notifyListeners( started, contentId, sessionEvents ) );
    }

    /**
     * Runs on the delete thread and removes each id the database has marked. An SQLite or
     * illegal-state error thrown out of any step ends the pass and is logged.
     */
    public final void cleanupStaleDownloads()
    {
        final DownloadDatabase dbHelper = DownloadDatabase.getInstance( appContext );
        try
        {
            HashSet<String> ids = dbHelper.getIdsMarkedForRemoval();
            logInfo( VdoDownloadManager.class.getSimpleName(), "rem " + ids.size() );
            for( Iterator<String> iterator = ids.iterator(); iterator.hasNext(); )
            {
                String contentId = iterator.next();
                removeDownload( dbHelper, contentId );
            }
            logInfo( VdoDownloadManager.class.getSimpleName(), "rem end" );
        }
        catch( SQLiteException | IllegalStateException ex )
        {
            log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( ex ) );
        }
    }

    /**
     * Two-phase removal: ids are marked in the database at once and listeners are told, the heavy
     * teardown is left to cleanupStaleDownloads, and tracker tasks are removed directly.
     */
    public final void removeEntries( String... args )
    {
        logInfo( VdoDownloadManager.class.getSimpleName(), "rem st" );
        if( args == null || args.length == 0 )
        {
            Log.w( VdoDownloadManager.class.getSimpleName(), "no args provided to remove" );
            return;
        }
        // Drops duplicate ids and null; for example {"a","a",null} becomes {"a"}.
        HashSet<String> hashSet = new HashSet<>( Arrays.asList( args ) );
        hashSet.remove( null );

        final DownloadDatabase dbHelper = DownloadDatabase.getInstance( appContext );
        HashSet<String> idsRemoved = purgeEntries( dbHelper, hashSet );

        for( Iterator<String> iterator = idsRemoved.iterator(); iterator.hasNext(); )
        {
            String contentId = iterator.next();
            // Only ids whose mark was confirmed get onRemoved.
            notifyListenersAsync( false, contentId, null );
        }

        // Posted after marking has finished on this thread, so the cleanup pass sees the new
        // marks.
        scheduleCleanup();
        removeFromDownloader( args );
    }

    /**
     * Expects an object holding a dmsIds object with an optional manf number and optional pos, aud
     * and vid arrays, all merged into one set. A missing manf yields -1 and negative ids are
     * dropped, so {"dmsIds":{"manf":-1,"vid":[7,7]}} gives {7}. A missing dmsIds throws
     * JSONException.
     */
    public final HashSet<Long> parseDmsIds( String dlids )
        throws JSONException
    {
        HashSet<Long> hashSet = new HashSet<>();
        if( isNullOrEmpty( dlids ) )
            return hashSet;

        ArrayList<Long> ids = new ArrayList<>();

        //raw idss
        JSONObject jSONObject = new JSONObject( dlids );
        JSONObject jSONObjectdlIds = jSONObject.getJSONObject( "dmsIds" );

        // stored ids
        ids.add( jSONObjectdlIds.optLong( "manf", -1L ) );

        JSONArray audIds = jSONObjectdlIds.optJSONArray( "pos" );
        if( audIds != null )
            for( int i = 0; i < audIds.length(); i++ )
                ids.add( audIds.getLong( i ) );

        audIds = jSONObjectdlIds.optJSONArray( "aud" );
        if( audIds != null )
            for( int i = 0; i < audIds.length(); i++ )
                ids.add( audIds.getLong( i ) );

        JSONArray vidIds = jSONObjectdlIds.optJSONArray( "vid" );
        if( vidIds != null )
            for( int i = 0; i < vidIds.length(); i++ )
                ids.add( vidIds.getLong( i ) );

        Iterator<Long> iterator = ids.iterator();
        while( iterator.hasNext() )
        {
            Long dlId = iterator.next();
            if( dlId >= 0L )
                hashSet.add( dlId );
        }
        return hashSet;
    }

    /**
     * Returns the ids confirmed as marked. Marking and checking catch errors separately, so an id
     * already marked still counts even if marking it again fails.
     */
    public final HashSet<String> purgeEntries( DownloadDatabase dbHelper, HashSet<String> hashSet )
    {
        HashSet<String> idsRemoved = new HashSet<>();
        if( hashSet == null || hashSet.size() == 0 || dbHelper == null )
            return idsRemoved;

        Iterator<String> iterator = hashSet.iterator();
        while( iterator.hasNext() )
        {
            String contentId = iterator.next();
            try
            {
                dbHelper.markForRemoval( contentId );
            }
            catch( SQLiteException | IllegalStateException e )
            {
                log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( e ) );
            }
            try
            {
                if( dbHelper.isMarkedForRemoval( contentId ) )
                    idsRemoved.add( contentId );
            }
            catch( SQLiteException | IllegalStateException e )
            {
                log( VdoDownloadManager.class.getSimpleName(), Log.getStackTraceString( e ) );
            }
        }

        return idsRemoved;
    }

    /**
     * Unboxes in the collection's iteration order; a null or empty collection gives an empty
     * array, and a null element throws NullPointerException.
     */
    public static long[] toLongArray( Collection<Long> collection )
    {
        if( collection == null || collection.size() == 0 )
            return new long[0];
        Object[] boxedArray = collection.toArray();
        int len = boxedArray.length;
        long[] longArray = new long[len];
        for( int i = 0; i < len; ++i )
            longArray[i] = ( ( Long ) boxedArray[i] );
        return longArray;
    }

    /**
     * Runs on whatever thread posted it, which is the handler's looper in postResult.
     */
    public static void deliverResult( ResultCallback callback, List<SessionEvents> sessionEvents )
    {
        callback.onDownloadsResult( sessionEvents );
    }

    /**
     * Allows one or two tracks, with at most one of type 1, counted as audio, and one of type 2,
     * counted as video; other types are not limited. For example, indices {0,1} with types 2 and 2
     * fail with videoCount 2, while types 1 and 2 pass. An index outside trackOptions throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void validateTracks( DownloadRequest downloadRequest )
    {
        int[] trackIndexes = downloadRequest.selection.trackIndices;

        if( trackIndexes.length > 2 )
            throw new IllegalArgumentException( "Two tracks are allowed at most" );

        if( trackIndexes.length == 0 )
            throw new IllegalArgumentException( "No tracks found to download" );

        int videoCount = 0;
        int audioCount = 0;
        for( int i : trackIndexes )
        {
            int trackType = downloadRequest.selection.media.trackOptions[i].type;
            if( trackType == 1 )
                audioCount++;

            if( trackType == 2 )
                videoCount++;
        }

        if( videoCount > 1 )
            throw new IllegalArgumentException( "One video track is allowed at most" );

        if( audioCount > 1 )
            throw new IllegalArgumentException( "One audio track is allowed at most" );
    }

    /**
     * Translates tracker events into listener calls; startedIds decides whether a change is the
     * first one for an id, which becomes onStarted, or a later one.
     */
    public final DownloadTracker.DownloadListener managerCallback = new DownloadTracker.DownloadListener()
    {

        // Also filled by onDownloadsQueried, so ids the tracker already reported are not announced
        // as started again.
        final Set<String> startedIds = new HashSet<>();

        @Override
        public void onDownloadChanged( SessionEvents sessionEvents, Exception ex )
        {
            if( startedIds.contains( sessionEvents.request.id ) )
            {
                for( Iterator<DownloadListener> iterator = listeners.iterator(); iterator.hasNext(); )
                {
                    DownloadListener l = iterator.next();
                    // State 5 is reported as completed; every other state after the first is
                    // reported as a state change.
                    if( sessionEvents.state == 5 )
                        l.onCompleted( sessionEvents.request.id, sessionEvents );
                    else
                        l.onStateChanged( sessionEvents.request.id, sessionEvents );
                }
            }
            else
            {
                for( Iterator<DownloadListener> iterator = listeners.iterator(); iterator.hasNext(); )
                {
                    DownloadListener l = iterator.next();
                    // An id is recorded as started only once some listener has received onStarted
                    // for it.
                    l.onStarted( sessionEvents.request.id, sessionEvents );
                    startedIds.add( sessionEvents.request.id );
                }
            }

        }

        @Override
        public void onDownloadsQueried( Set mediaIds )
        {
            startedIds.addAll( mediaIds );
        }

        @Override
        public void onDownloadRemoved( SessionEvents sessionEvents )
        {
            for( Iterator<DownloadListener> iterator = listeners.iterator(); iterator.hasNext(); )
            {
                DownloadListener l = iterator.next();
                l.onRemoved( sessionEvents.request.id );
            }
            // Forgetting the id lets a later download of the same media be announced as started
            // again.
            startedIds.remove( sessionEvents.request.id );
        }

        @Override
        public void onDownloadError( String mediaId, SessionEvents sessionEvents )
        {
            for( Iterator<DownloadListener> iterator = listeners.iterator(); iterator.hasNext(); )
            {
                DownloadListener l = iterator.next();
                // Uses the id from the events, not the mediaId argument.
                l.onFailed( sessionEvents.request.id, sessionEvents );
            }
        }

    };

    /**
     * Filter for the query methods; fields left null are passed on as null to the database and the
     * tracker.
     */
    public static final class DownloadRequestBuilder
    {
        public String[] mediaIds = null;
        public int[] trackIndices = null;

        /**
         * Rejects null or empty ids but accepts a null array, which leaves the filter unset.
         */
        public DownloadRequestBuilder setMediaIds( String... mediaIds )
        {
            if( mediaIds != null )
                for( String id : mediaIds )
                    if( id == null || id.length() == 0 )
                        throw new IllegalArgumentException( "Invalid media id" );
            this.mediaIds = mediaIds;
            return this;
        }

        public DownloadRequestBuilder setTrackIndices( int... indices )
        {
            // Stored as given, without validation.
            trackIndices = indices;
            return this;
        }
    }

    public interface ResultCallback
    {
        void onDownloadsResult( List<SessionEvents> sessionEvents );
    }


    /**
     * Removals made by this class arrive on the main thread; events relayed by managerCallback
     * arrive on whatever thread the tracker calls back on.
     */
    public interface DownloadListener
    {

        void onStateChanged( String contentId, SessionEvents sessionEvents );

        void onRemoved( String contentId );

        void onCompleted( String contentId, SessionEvents sessionEvents );

        void onFailed( String contentId, SessionEvents sessionEvents );

        void onStarted( String contentId, SessionEvents sessionEvents );
    }
}
