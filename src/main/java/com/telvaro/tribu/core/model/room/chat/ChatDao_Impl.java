/*
 * Stores ChatRoom objects as rows of the `chats` table in a Room database and reads one back by
 * id. Each room is flattened into 26 columns: its own fields, then prefixed columns for the
 * optional last message (which has an optional user), the optional permissions and the optional
 * header. The constructor builds the statement holders against the shared database. add writes on
 * the calling thread inside a transaction. getById returns an RxJava Single whose query runs only
 * on subscription and rebuilds the nested objects from the row. One Converters instance turns
 * enums and string lists into strings on write and parses them back on read.
 */
package com.telvaro.tribu.core.model.room.chat;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvaro.tribu.core.model.room.Converters;
import com.telvaro.tribu.core.model.room.chat.model.ChatHeader;
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage;
import com.telvaro.tribu.core.model.room.chat.model.ChatPermissions;
import com.telvaro.tribu.core.model.room.chat.model.ChatRoleType;
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;
import com.telvaro.tribu.core.model.room.chat.model.PermissionMessageDelete;
import com.telvaro.tribu.core.model.room.user.User;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDao_Impl implements ChatDao {
  // Every adapter, statement and query in this class runs against this database.
  private final RoomDatabase __db;

  // Turns one ChatRoom into one row, using the SQL at 49 and the bindings in bind below.
  private final EntityInsertionAdapter<ChatRoom> __insertionAdapterOfChatRoom;

  private final EntityDeletionOrUpdateAdapter<ChatRoom> __deletionAdapterOfChatRoom;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  // Used on both paths, so each write-side conversion here must have a matching read-side
  // conversion in getById. For example, chatTypeToString at 56 is read back by stringToChatType at
  // 416. Without matching pairs, a stored value would come back as something else.
  private final Converters __converters = new Converters();

  public ChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRoom = new EntityInsertionAdapter<ChatRoom>(__db) {
      @Override
      public String createQuery() {
        // The position of a column in this list is the index used in bind, so the 26 names, the 26
        // placeholders and the bind indices must stay in step. A new field needs a column here, a
        // bind call and a read in getById. Under INSERT OR REPLACE, a row that breaks a unique
        // constraint is deleted and the new row is written in its place.
        return "INSERT OR REPLACE INTO `chats` (`id`,`type`,`name`,`image`,`dateCreated`,`unreadCounter`,`isChatWithAdmin`,`last_messageid`,`last_messageroom_id`,`last_messagetext`,`last_messagedateCreated`,`last_messageisAdmin`,`last_messageuseruserId`,`last_messageuserfirstName`,`last_messageuserlastName`,`last_messageuserimage`,`last_messageuseruserOrganizationId`,`last_messageuserisAdmin`,`permissionsallow_post`,`permissionsmessage_delete`,`headeradminFor`,`headerfirstName`,`headerimage`,`headerisAdmin`,`headerlastName`,`headerrole`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoom value) {
        // The id is always bound as a number and is never NULL.
        stmt.bindLong(1, value.getId());
        final String _tmp1;
        // When the converter returns null, the column stores SQL NULL rather than failing.
        _tmp1 = __converters.chatTypeToString(value.getType());
        if (_tmp1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp1);
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
        if (value.getDateCreated() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDateCreated());
        }
        stmt.bindLong(6, value.getUnreadCounter());
        final int _tmp2;
        // Booleans are stored as 1 or 0. getById turns any non-zero value back into true.
        _tmp2 = value.isChatWithAdmin() ? 1 : 0;
        stmt.bindLong(7, _tmp2);
        // The last message fills columns 8 to 18. When there is no message, all eleven columns get
        // NULL at 133, and getById reads that all-NULL group back as a null message.
        final ChatMessage _tmplastMessage = value.getLastMessage();
        if (_tmplastMessage != null) {
          // A present message always binds its id and room id as numbers. Its group is therefore
          // never all NULL, so the check at 277 cannot mistake it for an absent message.
          stmt.bindLong(8, _tmplastMessage.getId());
          stmt.bindLong(9, _tmplastMessage.getRoomId());
          if (_tmplastMessage.getText() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmplastMessage.getText());
          }
          if (_tmplastMessage.getDateCreated() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmplastMessage.getDateCreated());
          }
          final int _tmp3;
          _tmp3 = _tmplastMessage.isAdmin() ? 1 : 0;
          stmt.bindLong(12, _tmp3);
          // The message's user fills columns 13 to 18. When there is no user, columns 13 to 18 are
          // set to NULL at 125, and the check at 279 rebuilds that as a null user.
          final User _tmpuser = _tmplastMessage.getUser();
          if (_tmpuser != null) {
            stmt.bindLong(13, _tmpuser.getId());
            if (_tmpuser.getFirstName() == null) {
              stmt.bindNull(14);
            } else {
              stmt.bindString(14, _tmpuser.getFirstName());
            }
            if (_tmpuser.getLastName() == null) {
              stmt.bindNull(15);
            } else {
              stmt.bindString(15, _tmpuser.getLastName());
            }
            if (_tmpuser.getImage() == null) {
              stmt.bindNull(16);
            } else {
              stmt.bindString(16, _tmpuser.getImage());
            }
            // The organization id is a nullable Integer. A null value stores NULL and is read back
            // as null at 301. A value of 42 is bound as 42 and read back as 42.
            if (_tmpuser.getUserOrganizationId() == null) {
              stmt.bindNull(17);
            } else {
              stmt.bindLong(17, _tmpuser.getUserOrganizationId());
            }
            final int _tmp4;
            _tmp4 = _tmpuser.isAdmin() ? 1 : 0;
            stmt.bindLong(18, _tmp4);
          } else {
            stmt.bindNull(13);
            stmt.bindNull(14);
            stmt.bindNull(15);
            stmt.bindNull(16);
            stmt.bindNull(17);
            stmt.bindNull(18);
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
        // Permissions fill columns 19 and 20. When permissions are present, allow_post is always
        // written as 0 or 1, so column 19 is non-NULL for any stored permissions.
        final ChatPermissions _tmppermissions = value.getPermissions();
        if (_tmppermissions != null) {
          final int _tmp5;
          _tmp5 = _tmppermissions.getAllow_post() ? 1 : 0;
          stmt.bindLong(19, _tmp5);
          final String _tmp6;
          _tmp6 = __converters.permissionMessageDeleteToString(_tmppermissions.getMessage_delete());
          if (_tmp6 == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmp6);
          }
        } else {
          stmt.bindNull(19);
          stmt.bindNull(20);
        }
        // The header fills columns 21 to 26. The adminFor list is packed into a single string by
        // the converter and parsed back at 371. The isAdmin flag at 182 is always written when a
        // header exists.
        final ChatHeader _tmpchatHeader = value.getChatHeader();
        if (_tmpchatHeader != null) {
          final String _tmp7;
          _tmp7 = __converters.stringListToString(_tmpchatHeader.getAdminFor());
          if (_tmp7 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmp7);
          }
          if (_tmpchatHeader.getFirstName() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpchatHeader.getFirstName());
          }
          if (_tmpchatHeader.getImage() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpchatHeader.getImage());
          }
          final int _tmp8;
          _tmp8 = _tmpchatHeader.isAdmin() ? 1 : 0;
          stmt.bindLong(24, _tmp8);
          if (_tmpchatHeader.getLastName() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpchatHeader.getLastName());
          }
          final String _tmp9;
          _tmp9 = __converters.chatRoleTypeToString(_tmpchatHeader.getRole());
          if (_tmp9 == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmp9);
          }
        } else {
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
      }
    };
    this.__deletionAdapterOfChatRoom = new EntityDeletionOrUpdateAdapter<ChatRoom>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chats` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoom value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chats";
        return _query;
      }
    };
  }

  // Runs on the calling thread and blocks until the row is written.
  @Override
  public void add(final ChatRoom chatRoom) {
    // Stops this blocking write from running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoom.insert(chatRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<ChatRoom> getById(final int id) {
    // Because of LIMIT 1, at most one row comes back, even if several rows share the id.
    final String _sql = "SELECT * FROM chats WHERE id = ? LIMIT 1";
    // Takes a pooled query with one argument slot. The id is bound here, once, and each
    // subscription reuses that binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The Callable runs on each subscription, on the subscribing thread, not when getById is
    // called.
    return RxRoom.createSingle(new Callable<ChatRoom>() {
      @Override
      public ChatRoom call() throws Exception {
        // The cursor is closed in the finally block at 457, even when mapping a column throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter. A
          // column missing from the table makes the lookup throw before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateCreated");
          final int _cursorIndexOfUnreadCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCounter");
          final int _cursorIndexOfIsChatWithAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isChatWithAdmin");
          final int _cursorIndexOfLastMessageid = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageid");
          final int _cursorIndexOfLastMessageRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageroom_id");
          final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagetext");
          final int _cursorIndexOfLastMessageDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messagedateCreated");
          final int _cursorIndexOfLastMessageIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageisAdmin");
          final int _cursorIndexOfLastMessageUserUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageuseruserId");
          final int _cursorIndexOfLastMessageUserFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageuserfirstName");
          final int _cursorIndexOfLastMessageUserLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageuserlastName");
          final int _cursorIndexOfLastMessageUserImage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageuserimage");
          final int _cursorIndexOfLastMessageUserUserOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageuseruserOrganizationId");
          final int _cursorIndexOfLastMessageUserIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "last_messageuserisAdmin");
          final int _cursorIndexOfPermissionsAllowPost = CursorUtil.getColumnIndexOrThrow(_cursor, "permissionsallow_post");
          final int _cursorIndexOfPermissionsMessageDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "permissionsmessage_delete");
          final int _cursorIndexOfHeaderAdminFor = CursorUtil.getColumnIndexOrThrow(_cursor, "headeradminFor");
          final int _cursorIndexOfHeaderFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "headerfirstName");
          final int _cursorIndexOfHeaderImage = CursorUtil.getColumnIndexOrThrow(_cursor, "headerimage");
          final int _cursorIndexOfHeaderIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "headerisAdmin");
          final int _cursorIndexOfHeaderLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "headerlastName");
          final int _cursorIndexOfHeaderRole = CursorUtil.getColumnIndexOrThrow(_cursor, "headerrole");
          final ChatRoom _result;
          // With no matching row, moveToFirst returns false and _result stays null. The check at
          // 452 then turns that into an error on the Single rather than a null value.
          if (_cursor.moveToFirst()) {
            final ChatMessage _tmpLastMessage;
            // The last message is rebuilt unless all eleven of its columns are NULL. For example,
            // a room saved without a last message has NULL in columns 8 to 18, so this test fails
            // and the message becomes null at 342.
            if (!(_cursor.isNull(_cursorIndexOfLastMessageid) && _cursor.isNull(_cursorIndexOfLastMessageRoomId) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageDateCreated) && _cursor.isNull(_cursorIndexOfLastMessageIsAdmin) && _cursor.isNull(_cursorIndexOfLastMessageUserUserId) && _cursor.isNull(_cursorIndexOfLastMessageUserFirstName) && _cursor.isNull(_cursorIndexOfLastMessageUserLastName) && _cursor.isNull(_cursorIndexOfLastMessageUserImage) && _cursor.isNull(_cursorIndexOfLastMessageUserUserOrganizationId) && _cursor.isNull(_cursorIndexOfLastMessageUserIsAdmin))) {
              final User _tmpUser;
              // The user is null only when all six user columns are NULL. A row with just the user
              // id set still produces a User, with null names and image.
              if (!(_cursor.isNull(_cursorIndexOfLastMessageUserUserId) && _cursor.isNull(_cursorIndexOfLastMessageUserFirstName) && _cursor.isNull(_cursorIndexOfLastMessageUserLastName) && _cursor.isNull(_cursorIndexOfLastMessageUserImage) && _cursor.isNull(_cursorIndexOfLastMessageUserUserOrganizationId) && _cursor.isNull(_cursorIndexOfLastMessageUserIsAdmin))) {
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfLastMessageUserUserId);
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfLastMessageUserFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfLastMessageUserFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastMessageUserLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastMessageUserLastName);
                }
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfLastMessageUserImage)) {
                  _tmpImage = null;
                } else {
                  _tmpImage = _cursor.getString(_cursorIndexOfLastMessageUserImage);
                }
                final Integer _tmpUserOrganizationId;
                if (_cursor.isNull(_cursorIndexOfLastMessageUserUserOrganizationId)) {
                  _tmpUserOrganizationId = null;
                } else {
                  _tmpUserOrganizationId = _cursor.getInt(_cursorIndexOfLastMessageUserUserOrganizationId);
                }
                final boolean _tmpIsAdmin;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfLastMessageUserIsAdmin);
                // Any non-zero stored value counts as true, mirroring the 1 or 0 written at 122.
                _tmpIsAdmin = _tmp_10 != 0;
                _tmpUser = new User(_tmpUserId,_tmpFirstName,_tmpLastName,_tmpImage,_tmpUserOrganizationId,_tmpIsAdmin);
              } else {
                _tmpUser = null;
              }
              // The message is filled through setters. The user built above is attached last, at
              // 340.
              _tmpLastMessage = new ChatMessage();
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfLastMessageid);
              _tmpLastMessage.setId(_tmpId);
              final int _tmpRoomId;
              _tmpRoomId = _cursor.getInt(_cursorIndexOfLastMessageRoomId);
              _tmpLastMessage.setRoomId(_tmpRoomId);
              final String _tmpText;
              if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
                _tmpText = null;
              } else {
                _tmpText = _cursor.getString(_cursorIndexOfLastMessageText);
              }
              _tmpLastMessage.setText(_tmpText);
              final String _tmpDateCreated;
              if (_cursor.isNull(_cursorIndexOfLastMessageDateCreated)) {
                _tmpDateCreated = null;
              } else {
                _tmpDateCreated = _cursor.getString(_cursorIndexOfLastMessageDateCreated);
              }
              _tmpLastMessage.setDateCreated(_tmpDateCreated);
              final boolean _tmpIsAdmin_1;
              final int _tmp_11;
              _tmp_11 = _cursor.getInt(_cursorIndexOfLastMessageIsAdmin);
              _tmpIsAdmin_1 = _tmp_11 != 0;
              _tmpLastMessage.setAdmin(_tmpIsAdmin_1);
              _tmpLastMessage.setUser(_tmpUser);
            } else {
              _tmpLastMessage = null;
            }
            final ChatPermissions _tmpPermissions;
            // Permissions are null only when both columns are NULL. Since add always writes
            // allow_post for present permissions, whether permissions exist survives the round
            // trip.
            if (!(_cursor.isNull(_cursorIndexOfPermissionsAllowPost) && _cursor.isNull(_cursorIndexOfPermissionsMessageDelete))) {
              final boolean _tmpAllow_post;
              final int _tmp_12;
              _tmp_12 = _cursor.getInt(_cursorIndexOfPermissionsAllowPost);
              _tmpAllow_post = _tmp_12 != 0;
              final PermissionMessageDelete _tmpMessage_delete;
              final String _tmp_13;
              if (_cursor.isNull(_cursorIndexOfPermissionsMessageDelete)) {
                _tmp_13 = null;
              } else {
                _tmp_13 = _cursor.getString(_cursorIndexOfPermissionsMessageDelete);
              }
              // The converter receives null when the column is NULL. The value it returns for null
              // is decided by Converters.
              _tmpMessage_delete = __converters.stringToPermissionMessageDelete(_tmp_13);
              _tmpPermissions = new ChatPermissions(_tmpAllow_post,_tmpMessage_delete);
            } else {
              _tmpPermissions = null;
            }
            final ChatHeader _tmpChatHeader;
            // The header follows the same all-NULL rule over its six columns. headerisAdmin is
            // written whenever a header exists, so a stored header is always rebuilt.
            if (!(_cursor.isNull(_cursorIndexOfHeaderAdminFor) && _cursor.isNull(_cursorIndexOfHeaderFirstName) && _cursor.isNull(_cursorIndexOfHeaderImage) && _cursor.isNull(_cursorIndexOfHeaderIsAdmin) && _cursor.isNull(_cursorIndexOfHeaderLastName) && _cursor.isNull(_cursorIndexOfHeaderRole))) {
              final List<String> _tmpAdminFor;
              final String _tmp_14;
              if (_cursor.isNull(_cursorIndexOfHeaderAdminFor)) {
                _tmp_14 = null;
              } else {
                _tmp_14 = _cursor.getString(_cursorIndexOfHeaderAdminFor);
              }
              // This parses the string written by stringListToString at 164 back into a list.
              _tmpAdminFor = __converters.stringToListString(_tmp_14);
              final String _tmpFirstName_1;
              if (_cursor.isNull(_cursorIndexOfHeaderFirstName)) {
                _tmpFirstName_1 = null;
              } else {
                _tmpFirstName_1 = _cursor.getString(_cursorIndexOfHeaderFirstName);
              }
              final String _tmpImage_1;
              if (_cursor.isNull(_cursorIndexOfHeaderImage)) {
                _tmpImage_1 = null;
              } else {
                _tmpImage_1 = _cursor.getString(_cursorIndexOfHeaderImage);
              }
              final boolean _tmpIsAdmin_2;
              final int _tmp_15;
              _tmp_15 = _cursor.getInt(_cursorIndexOfHeaderIsAdmin);
              _tmpIsAdmin_2 = _tmp_15 != 0;
              final String _tmpLastName_1;
              if (_cursor.isNull(_cursorIndexOfHeaderLastName)) {
                _tmpLastName_1 = null;
              } else {
                _tmpLastName_1 = _cursor.getString(_cursorIndexOfHeaderLastName);
              }
              final ChatRoleType _tmpRole;
              final String _tmp_16;
              if (_cursor.isNull(_cursorIndexOfHeaderRole)) {
                _tmp_16 = null;
              } else {
                _tmp_16 = _cursor.getString(_cursorIndexOfHeaderRole);
              }
              // This is the read-side match of chatRoleTypeToString at 189.
              _tmpRole = __converters.stringToChatRoleType(_tmp_16);
              _tmpChatHeader = new ChatHeader(_tmpAdminFor,_tmpFirstName_1,_tmpImage_1,_tmpIsAdmin_2,_tmpLastName_1,_tmpRole);
            } else {
              _tmpChatHeader = null;
            }
            // The room itself is always created once a row exists. The nested parts built above
            // are attached at 446 to 448.
            _result = new ChatRoom();
            final int _tmpId_1;
            _tmpId_1 = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId_1);
            final String _tmp_17;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_17 = null;
            } else {
              _tmp_17 = _cursor.getString(_cursorIndexOfType);
            }
            _result.setType(__converters.stringToChatType(_tmp_17));
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final String _tmpImage_2;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage_2 = null;
            } else {
              _tmpImage_2 = _cursor.getString(_cursorIndexOfImage);
            }
            _result.setImage(_tmpImage_2);
            final String _tmpDateCreated_1;
            if (_cursor.isNull(_cursorIndexOfDateCreated)) {
              _tmpDateCreated_1 = null;
            } else {
              _tmpDateCreated_1 = _cursor.getString(_cursorIndexOfDateCreated);
            }
            _result.setDateCreated(_tmpDateCreated_1);
            final int _tmpUnreadCounter;
            // The unread count is read back as stored, from the long bound at 77.
            _tmpUnreadCounter = _cursor.getInt(_cursorIndexOfUnreadCounter);
            _result.setUnreadCounter(_tmpUnreadCounter);
            final boolean _tmpIsChatWithAdmin;
            final int _tmp_18;
            _tmp_18 = _cursor.getInt(_cursorIndexOfIsChatWithAdmin);
            _tmpIsChatWithAdmin = _tmp_18 != 0;
            _result.setChatWithAdmin(_tmpIsChatWithAdmin);
            _result.setLastMessage(_tmpLastMessage);
            _result.setPermissions(_tmpPermissions);
            _result.setChatHeader(_tmpChatHeader);
          } else {
            _result = null;
          }
          // An empty result becomes EmptyResultSetException, which includes the SQL text, and is
          // delivered as the Single's error.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query must outlive each call because the Single can be subscribed again. It goes
      // back to the pool only when this Callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports no converters to be supplied from outside, since Converters is created directly at 42.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
