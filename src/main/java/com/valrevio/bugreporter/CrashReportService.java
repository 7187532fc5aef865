/*
 * Submits a BugDTO passed as the bug extra, whose images field holds a local image path on
 * arrival. The file is uploaded under its own name; on success the bug is sent with the resized
 * image URL, on failure with an empty images field, so the report goes out either way. The local
 * file is deleted in both outcomes, and the result of the submission is not acted on.
 */
package com.valrevio.bugreporter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.BugDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.yunstorge.StorgeProgressHandler;
import com.valrevio.base.yunstorge.StorgeResultHandler;
import com.valrevio.kdtk.sdk.service.BugService;
import com.valrevio.kdtk.sdk.service.SystemService;

import java.io.File;

public class CrashReportService extends Service {

    public CrashReportService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing bug extra returns at once; every path returns the
        // superclass's result.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final BugDTO bug = (BugDTO) intent.getSerializableExtra("bug");
        if (bug == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        SystemService mSystemService = BeanManager.getBean(SystemService.class);
        // getImages() must not be null here, since new File(null) throws NullPointerException.
        final File mBugImgFile = new File(bug.getImages());
        mSystemService.upload(mBugImgFile, mBugImgFile.getName(), new StorgeResultHandler() {
                                  @Override
                                  public void success(String path, String fileMd5) {
                                      // The local image is removed once it is stored remotely.
                                      mBugImgFile.delete();
                                      // For example path "p/c.png" becomes
                                      // "p/c.png?imageView2/2/w/480/h/800", the same form
                                      // BugReportActivity uses.
                                      String imageUrl = path + String.format("?imageView2/2/w/%d/h/%d", 480, 800);
                                      bug.setImages(imageUrl);
                                      BugService bugService = BeanManager.getBean(BugService.class);
                                      // Submission results are not acted on, in success or
                                      // failure.
                                      bugService.submitBug(bug, new INetDataHandler<BaseType>() {
                                          @Override
                                          public void bizSuccess(BaseType baseType) {
                                          }

                                          @Override
                                          public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType>
                                                  response) {
                                              return false;
                                          }
                                      });
                                  }


                                  @Override
                                  public void fail(File file, byte[] data, String saveName, String message, String
                                          errorCode) {
                                      // On a failed upload the image is dropped too, and the bug
                                      // is still sent without it.
                                      mBugImgFile.delete();
                                      bug.setImages("");
                                      BugService bugService = BeanManager.getBean(BugService.class);
                                      bugService.submitBug(bug, new INetDataHandler<BaseType>() {
                                          @Override
                                          public void bizSuccess(BaseType baseType) {

                                          }

                                          @Override
                                          public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType>
                                                  response) {
                                              return false;
                                          }
                                      });
                                  }
                              }, new StorgeProgressHandler() {
                                  // Upload progress is ignored.
                                  @Override
                                  public void progress(String saveName, double percent) {

                                  }
                              }
        );

        return super.onStartCommand(intent, flags, startId);
    }
}
