/*
 * Administrative command-line tool that loads configuration, parses the arguments, then runs up to
 * four maintenance commands against the user and domain stores. Three commands look up one user by
 * id through a fresh UserDaoImpl, change its password or lock fields, and write it back with
 * modify. The fourth reads a JSON array file and saves each domain whose id is not yet stored.
 * Each command does nothing when its option value is null, so only options given a value take
 * effect.
 */
package com.draredor.view;

import com.aries.view.Args;
import com.aries.view.config.Configure;
import com.aries.view.dao.DomainDao;
import com.aries.view.dao.UserDao;
import com.aries.view.dao.file.DomainDaoImpl;
import com.aries.view.dao.file.UserDaoImpl;
import com.aries.view.domain.User;
import com.aries.view.util.Password;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminUtil {
  private static Logger logger = LoggerFactory.getLogger(AdminUtil.class);

  /**
   * Sets the password to Password.encryptString of the user's own id and clears both the failure
   * counter and the lock, so a reset also unlocks the account.
   */
  private static void cmdUserReset(String id){
    if( id != null ){
      UserDao userDao = new UserDaoImpl();
      User user = userDao.find( id );
      if( user != null ){
        user.setPassword( Password.encryptString( user.getId() ) );
        user.setLoginFailCnt( 0 );
        user.setLoginLock( false );
        userDao.modify( user );
        logger.info( "'" + id + "' account password has been reset." );
      }
      else{
        logger.error( "This account does not exist." );
      }
    }

  }

  private static void cmdUserLock(String id){
    if( id != null ){
      UserDao userDao = new UserDaoImpl();
      User user = userDao.find( id );
      if( user != null ){
        user.setLoginLock( true );
        userDao.modify( user );
        logger.info( "'" + id + "' account is locked." );
      }
      else{
        logger.error( "This account does not exist." );
      }
    }
  }


  private static void cmdUserUnlock(String id){
    if( id != null ){
      UserDao userDao = new UserDaoImpl();
      User user = userDao.find( id );
      if( user != null ){
        user.setLoginLock( false );
        userDao.modify( user );
        logger.info( "'" + id + "' account is unlocked." );
      }
      else{
        logger.error( "This account does not exist." );
      }
    }
  }

  /**
   * Domains already present are skipped rather than overwritten, so running the same file again
   * adds nothing new.
   */
  private static void cmdDomainsAddIfExistDomainIdIgnore(String path){
    if( path != null ){
      File domainsInfo = new File( path );
      if( domainsInfo.exists() ){
        JSONArray jsonArray = null;

        try {
          jsonArray = new JSONArray( readFile( domainsInfo ) );
       
          DomainDao domainDao = new DomainDaoImpl();

          for( int i = 0; i < jsonArray.length(); i++ ){
            JSONObject jsonObject = jsonArray.getJSONObject( i );
            // The int is narrowed to short, so values outside the short range wrap; 70000 becomes
            // 4464.
            short domainId  = (short)jsonObject.getInt( "domainId" );
            String domainName = jsonObject.getString( "domainName" );
            String dataserverIp = jsonObject.getString( "dataserverIp" );
            int dataserverPort = jsonObject.getInt( "dataserverPort" );
            String comment = jsonObject.getString( "comment" );

            if( domainDao.exist( domainId )){
              logger.info( "domainId="+domainId+" already exist" );
            }
            else {
              short defaultOrder = -1;
              domainDao.saveDomain( domainId, domainName, comment, dataserverIp, dataserverPort, defaultOrder);
              logger.info( "domainId="+domainId+" domain Add" );         
            }      
          }

        }catch( JSONException e ){
          logger.error( e.toString() );
        }
      }
      else {
        logger.error( "-domainsAdd req path="+path + " not exist" );
      }
    }
  }

  /**
   * Lines are joined without separators, and any read failure yields an empty string, which the
   * JSONArray constructor rejects with a JSONException.
   */
  private static String readFile(File jsonFile) {
    String result = "";

    try ( BufferedReader br = new BufferedReader( new FileReader(jsonFile) ) ) {
        StringBuilder sb = new StringBuilder();
        String line = br.readLine();

        while( line != null ){
            sb.append(line);
            line = br.readLine();
            
        }

        result = sb.toString();

    } catch ( Exception e  )  {

        e.printStackTrace();
    }

    return result;

  }

  public static void main(String[] arguments) throws Exception{
    Configure.checkAndLoad();

    Args args = new Args(arguments);

    // Commands run in this fixed order, so giving -userReset and -userLock for the same id leaves
    // the account locked, since the lock is applied after the reset has cleared it.
    cmdUserReset(args.getValue("-userReset"));
    cmdUserLock(args.getValue("-userLock"));
    cmdUserUnlock(args.getValue("-userUnlock"));
    cmdDomainsAddIfExistDomainIdIgnore(args.getValue("-domainsAdd"));
  }
}
