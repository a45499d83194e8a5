/*
 * Command-line maintenance entry point that loads configuration, parses options with Args and runs
 * each requested account or domain command against the file-backed DAOs. Each command gets the
 * value of its own option and does nothing when that option is absent, so any mix of options works
 * in one run. The account commands load a User, change its lock or password fields and write it
 * back with modify. The domain command reads a JSON array file and saves each entry whose domainId
 * is not already stored.
 */
package com.draredor.view;

import com.draredor.view.config.Configure;
import com.draredor.view.dao.DomainDao;
import com.draredor.view.dao.UserDao;
import com.draredor.view.dao.file.DomainDaoImpl;
import com.draredor.view.dao.file.UserDaoImpl;
import com.draredor.view.domain.User;
import com.draredor.view.util.Password;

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
     * Sets the password to Password.encryptString of the user's own id and clears the failure
     * count and the lock together, so the account can log in again at once; a null id means the
     * option was not given.
     */
    private static void cmdUserReset(String id) {
        if( id != null ) {
            UserDao userDao = new UserDaoImpl();
            User user = userDao.find(id);
            if( user != null ) {
                user.setPassword(Password.encryptString(user.getId()));
                user.setLoginFailCnt(0);
                user.setLoginLock(false);
                userDao.modify(user);
                logger.info("'"+id+"' account password has been reset.");
            } else {
                logger.error("This account does not exist.");
            }
        }
    }

    private static void cmdUserLock(String id) {
        if( id != null ) {
            UserDao userDao = new UserDaoImpl();
            User user = userDao.find(id);
            if( user != null ) {
                user.setLoginLock(true);
                userDao.modify(user);
                logger.info("'"+id+"' account is locked.");
            } else {
                logger.error("This account does not exist.");
            }
        }
    }

    private static void cmdUserUnlock(String id) {
        if( id != null ) {
            UserDao userDao = new UserDaoImpl();
            User user = userDao.find(id);
            if( user != null ) {
                user.setLoginLock(false);
                userDao.modify(user);
                logger.info("'"+id+"' account is unlocked.");
            } else {
                logger.error("This account does not exist.");
            }
        }
    }


    /**
     * Entries are handled in file order and saved one at a time, so a JSONException from a missing
     * or mistyped key ends the loop: earlier entries stay saved and later ones are skipped.
     */
    private static void cmdDomainsAddIfExistDomainIdIgnore(String path) {
        if (path != null) {
            File domainsInfo = new File(path);
            if (domainsInfo.exists()) {
                JSONArray jsonArray = null;
                try {
                    // readFile gives an empty string when reading fails, and the JSONArray
                    // constructor rejects that with a JSONException, which is caught below.
                    jsonArray = new JSONArray(readFile(domainsInfo));
                    DomainDao domainDao = new DomainDaoImpl();
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The int is narrowed to short, so values outside -32768..32767 wrap
                        // around; for example 70000 becomes 4464.
                        short domainId = (short) jsonObject.getInt("domainId");
                        String domainName = jsonObject.getString("domainName");
                        String dataserverIp = jsonObject.getString("dataserverIp");
                        int dataserverPort = jsonObject.getInt("dataserverPort");
                        String comment = jsonObject.getString("comment");
                        if (domainDao.exist(domainId)) {
                            logger.info("domainId="+domainId+" already exist");
                        } else {
                            short defaultOrder = -1;
                            domainDao.saveDomain(domainId, domainName, comment, dataserverIp, dataserverPort, defaultOrder);
                            logger.info("domainId="+domainId+" domain Add");
                        }
                    }
                } catch (JSONException e) {
                    logger.error(e.toString());

                }
            } else {
                logger.error("-domainsAdd req path="+path+" not exist");
            }
        }
    }

    /**
     * Lines are joined with their line breaks dropped, so the parser sees one line of text; any
     * read error is printed and an empty string is returned.
     */
    private static String readFile(File jsonFile) {
        String result = "";
        try (BufferedReader br = new BufferedReader(new FileReader(jsonFile))) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void main(String[] arguments) throws Exception {
        // Configuration is loaded before any DAO is created.
        Configure.checkAndLoad();

		Args args = new Args(arguments);

        // Commands run in this fixed order, so if -userLock and -userUnlock name the same id, the
        // unlock runs last and the account ends up unlocked.
        cmdUserReset(args.getValue("-userReset"));
        cmdUserLock(args.getValue("-userLock"));
        cmdUserUnlock(args.getValue("-userUnlock"));
        cmdDomainsAddIfExistDomainIdIgnore(args.getValue("-domainsAdd"));
    }

}
