/*
 * Decodes the Huffman-coded body of one compressed block into the circular output window held by
 * InflateWindow, reading bits from DeflateStream's buffer. inflate is a resumable state machine:
 * mode and the decode fields persist between calls, so when input or window room runs out it saves
 * positions to the window and stream and returns the flush result, and the next call continues in
 * the same state. While enough input and room remain it hands off to inflateFast, which decodes
 * whole codes without per-byte checks and reports 0, 1 or -3. Code tables are ArrayOp arrays of
 * three ints per entry: an operation with flag bits, the number of bits the code uses, and a value
 * or sub-table offset.
 */
package unnamed;

import multime.MultiME;

public final class InflateCodes {
  /**
   * Indexed by a bit count; ANDing the bit buffer with an entry keeps that many low bits, so
   * counts must stay within the table's 17 entries.
   */
  static private int[] inflate_mask;

  /**
   * States of inflate. IC_START through IC_LIT decode one code and its output, IC_WASH and IC_END
   * finish the block, and IC_BADCODE and IC_END are never left once set, so later calls keep
   * returning -3 or 1.
   */
  static private final int IC_START = 0, IC_LEN = 1, IC_LENEXT = 2, IC_DIST = 3,
        IC_DISTEXT = 4, IC_COPY = 5, IC_LIT = 6,   IC_WASH = 7,
        IC_END = 8, IC_BADCODE = 9;

  static {
    MultiME.classLoaded("x");
    inflate_mask = new int[] {
      0x00000000, 0x00000001, 0x00000003, 0x00000007, 0x0000000f,
      0x0000001f, 0x0000003f, 0x0000007f, 0x000000ff, 0x000001ff,
      0x000003ff, 0x000007ff, 0x00000fff, 0x00001fff, 0x00003fff,
      0x00007fff, 0x0000ffff
    };
  }

  /**
   * The start offsets let both tables be regions inside a larger shared table; bl and bd are the
   * index widths of the first-level tables and are used to index inflate_mask.
   */
  public InflateCodes(int bl, int bd, ArrayOp tl, int lengthStart, ArrayOp td_, int distStart) {
    mode = IC_START;

    this.lengthBits = (byte)bl;
    distBits = (byte)bd;
    lengthTree = tl;
    this.lengthStart = lengthStart;
    distTree = td_;
    this.distStart = distStart;
  }

  /**
   * Same as the other constructor with both tables starting at entry 0.
   */
  public InflateCodes(int bl, int bd, ArrayOp tl, ArrayOp td) {
    mode = IC_START;

    this.lengthBits = (byte)bl;
    distBits = (byte)bd;
    lengthTree = tl;
    lengthStart = 0;
    distTree = td;
    distStart = 0;
  }

  /**
   * The input, bit buffer and window positions are kept in locals; every exit writes them back. The
   * return is 1 at end of block, -3 on bad data, -2 on a bad mode, otherwise the flush result.
   */
  public final int inflate(InflateWindow blocks, DeflateStream deflateStream, int i) {
      // bitBuffer holds bitsHeld pending bits, least significant first; new bytes are ORed in
      // above them.
      int bitBuffer = 0;
      int inLeft = 0;
      int writePos = -1, bitsHeld = 0, free = 0;
      int inPos = 0, k2 = 0;


      inPos = deflateStream.bufferPos;
      inLeft = deflateStream.pendingIn;

      bitBuffer = blocks.bitBuffer;
      bitsHeld = blocks.bitCount;

      writePos = blocks.writePos;
      // Free room in the circular window: when writePos is behind readPos it is the gap minus one,
      // so writing never catches up with unread data; otherwise it runs to the end. Example: end
      // 100, readPos 30 and writePos 90 give 10; writePos 20 gives 9.
      free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;

      while(true) {
        switch(mode) {

        case IC_START: // use the fast decoder while there is enough input and output room
          // inflateFast checks these two limits only after each whole code, so every code it
          // starts must fit within them.
          if(free >= 258 && inLeft >= 10) {
            // inflateFast reads its state from blocks and deflateStream, not from these locals, so
            // they are written back first and reloaded after.
            blocks.bitBuffer = bitBuffer;
            blocks.bitCount = bitsHeld;
            deflateStream.pendingIn = inLeft;
            deflateStream.bytesRead += inPos - deflateStream.bufferPos;
            deflateStream.bufferPos = inPos;
            blocks.writePos = writePos;

            i  = inflateFast(lengthBits, distBits, lengthTree, lengthStart, distTree, distStart, blocks, deflateStream);

            inPos = deflateStream.bufferPos;
            inLeft = deflateStream.pendingIn;
            bitBuffer = blocks.bitBuffer;
            bitsHeld = blocks.bitCount;

            writePos = blocks.writePos;
            free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;

            // 1 means end of block and goes through IC_WASH; any other non-zero result is bad
            // data. After a break the outer loop dispatches on the new mode, while 0 falls through
            // to decode the next code the slow way.
            if(i != 0) {
              mode = i == 1 ? IC_WASH : IC_BADCODE;
              break;
            }
          }

          // dist is reused as the entry index into currentTree; no break, so control falls into
          // IC_LEN.
          needBits = lengthBits;
          currentTree = lengthTree;
          dist  = lengthStart;
          mode = IC_LEN;

        case IC_LEN: // decode a literal/length code
          int j = needBits;
          // Refills one byte at a time; i is reset to 0 whenever a byte is taken. With no input
          // left, state is saved and the flush of i is returned while mode stays IC_LEN, so the
          // next call retries this same code.
          while(bitsHeld < j) {
            if(inLeft != 0)
              i = 0;
            else {
              blocks.bitBuffer = bitBuffer;
              blocks.bitCount = bitsHeld;
              deflateStream.pendingIn = inLeft;
              deflateStream.bytesRead += inPos - deflateStream.bufferPos;
              deflateStream.bufferPos = inPos;
              blocks.writePos = writePos;
              return blocks.flush(deflateStream, i);
            }
            inLeft--;
            // The 0xff mask stops a negative Java byte from sign-extending over the higher bits.
            bitBuffer |= (deflateStream.buffer[inPos++] & 0xff) << bitsHeld;
            bitsHeld += 8;
          }

          // Entry index times three because each entry is three ints. Example: dist 0 and low bits
          // 261 give ints 783 to 785.
          int l2 = (dist + (bitBuffer & inflate_mask[j])) * 3;

          // The code's own bits (entry int 1) are dropped before the operation is examined, so
          // every branch below sees only the bits after the code.
          bitBuffer >>>= currentTree.next(l2 + 1);
          bitsHeld -= currentTree.next(l2 + 1);

          // Operation 0 is a literal, bit 0x10 a length base whose low four bits count its extra
          // bits, bit 64 clear a sub-table needing j3 more bits, and bit 32 end of block; anything
          // else is invalid.
          int j3 = currentTree.next(l2);

          if(j3 == 0) { // literal byte
            literal = currentTree.next(l2 + 2);
            mode = IC_LIT;
            break;
          }
          if((j3 & 0x10) != 0) { // length, possibly with extra bits
            bitCount = j3 & 0xf;
            copyLeft = currentTree.next(l2 + 2);
            mode = IC_LENEXT;
            break;
          }
          if((j3 & 64) == 0) { // continue in a sub-table
            needBits = j3;
            // The sub-table base is this entry's position plus its offset; mode stays IC_LEN, so
            // the break re-enters this case to read the next j3 bits.
            dist = l2 / 3 + currentTree.next(l2 + 2);
            break;
          }
          if((j3 & 32) != 0) { // end of block
            mode = IC_WASH;
            break;
          }
          // Setting IC_BADCODE keeps later calls returning -3 as well.
          mode = IC_BADCODE;
          deflateStream.name = "invalid literal/length code";
          blocks.bitBuffer = bitBuffer;
          blocks.bitCount = bitsHeld;
          deflateStream.pendingIn = inLeft;
          deflateStream.bytesRead += inPos - deflateStream.bufferPos;
          deflateStream.bufferPos = inPos;
          blocks.writePos = writePos;
          return blocks.flush(deflateStream, -3);

        case IC_LENEXT: // read extra bits for the length
          j = bitCount;

          while(bitsHeld < j) {
            if (inLeft != 0) {
              i = 0;
            } else {
              blocks.bitBuffer = bitBuffer;
              blocks.bitCount = bitsHeld;
              deflateStream.pendingIn = inLeft;
              deflateStream.bytesRead += inPos - deflateStream.bufferPos;
              deflateStream.bufferPos = inPos;
              blocks.writePos = writePos;
              return blocks.flush(deflateStream, i);
            }
            inLeft--;
            bitBuffer |= (deflateStream.buffer[inPos++] & 0xff) << bitsHeld;
            bitsHeld += 8;
          }

          // The length is the base from the table plus the extra bits read as an unsigned number.
          // Example: base 13 with one extra bit set gives 14.
          copyLeft += bitBuffer & inflate_mask[j];
          bitBuffer >>= j;
          bitsHeld -= j;
          // Prepares a distance decode from the first-level distance table and falls through into
          // IC_DIST.
          needBits = distBits;
          currentTree = distTree;
          dist = distStart;
          mode = IC_DIST;

        case IC_DIST: // decode a distance code
          j = needBits;
          while(bitsHeld < j) {
            if(inLeft != 0) {
              i = 0;
            } else {
              blocks.bitBuffer = bitBuffer;
              blocks.bitCount = bitsHeld;
              deflateStream.pendingIn = inLeft;
              deflateStream.bytesRead += inPos - deflateStream.bufferPos;
              deflateStream.bufferPos = inPos;
              blocks.writePos = writePos;
              return blocks.flush(deflateStream, i);
            }
            inLeft--;
            bitBuffer |= (deflateStream.buffer[inPos++] & 0xff) << bitsHeld;
            bitsHeld += 8;
          }

          // Same three-int indexing as for literal/length codes.
          k2 = (dist + (bitBuffer & inflate_mask[j])) * 3;

          bitBuffer >>= currentTree.next(k2 + 1);
          bitsHeld -= currentTree.next(k2 + 1);

          j3 = currentTree.next(k2);

          // Distance tables have no literal or end-of-block operation, so anything other than a
          // base or a sub-table link is invalid.
          if((j3 & 0x10) != 0) { // distance, possibly with extra bits
            bitCount = j3 & 0xf;
            copyDistance = currentTree.next(k2 + 2);
            mode = IC_DISTEXT;
            break;
          }
          if((j3 & 64) == 0) { // continue in a sub-table
            needBits = j3;
            dist = k2 / 3 + currentTree.next(k2 + 2);
            break;
          }
          mode = IC_BADCODE;
          deflateStream.name = "invalid distance code";

          blocks.bitBuffer = bitBuffer;
          blocks.bitCount = bitsHeld;
          deflateStream.pendingIn = inLeft;
          deflateStream.bytesRead += inPos - deflateStream.bufferPos;
          deflateStream.bufferPos = inPos;
          blocks.writePos = writePos;
          return blocks.flush(deflateStream, -3);

        case IC_DISTEXT: // read extra bits for the distance
          j = bitCount;
          while(bitsHeld < j) {
            if(inLeft != 0)
              i = 0;
            else {
              blocks.bitBuffer = bitBuffer;
              blocks.bitCount = bitsHeld;
              deflateStream.pendingIn = inLeft;
              deflateStream.bytesRead += inPos - deflateStream.bufferPos;
              deflateStream.bufferPos = inPos;
              blocks.writePos = writePos;
              return blocks.flush(deflateStream, i);
            }
            inLeft--;
            bitBuffer |= (deflateStream.buffer[inPos++] & 0xff) << bitsHeld;
            bitsHeld += 8;
          }

          // The distance is its base plus the extra bits; a state change to IC_COPY follows with
          // no break.
          copyDistance += bitBuffer & inflate_mask[j];
          bitBuffer >>= j;
          bitsHeld -= j;
          mode = IC_COPY;

        case IC_COPY: // copy copyLeft bytes from copyDistance back in the window
          // The source position wraps backward around the window by adding end until it is not
          // negative. Example: end 32768, writePos 10 and distance 100 give 32678.
          int l3 = writePos - copyDistance;
          while(l3 < 0)
            l3 += blocks.end;
          // Copying byte by byte lets source and destination overlap, so a distance shorter than
          // the length repeats bytes; distance 1 with length 5 writes the previous byte five
          // times.
          while(copyLeft != 0) {
            if(free == 0) {
              // Wrapping writePos to 0 is allowed only when readPos is not 0; with readPos 0 the
              // free formula would count the whole window as empty and overwrite unread bytes.
              if(writePos == blocks.end && blocks.readPos != 0) {
                writePos = 0;
                free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;
              }
              if(free == 0) {
                blocks.writePos = writePos;
                // Flushing lets readPos advance; if there is still no room, state is saved with
                // mode IC_COPY and copyLeft intact so the next call resumes mid-copy.
                i = blocks.flush(deflateStream, i);
                writePos = blocks.writePos;
                free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;
                if(writePos == blocks.end && blocks.readPos != 0) {
                  writePos = 0;
                  free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;
                }
                if(free == 0) {
                  blocks.bitBuffer = bitBuffer;
                  blocks.bitCount = bitsHeld;
                  deflateStream.pendingIn = inLeft;
                  deflateStream.bytesRead += inPos - deflateStream.bufferPos;
                  deflateStream.bufferPos = inPos;
                  blocks.writePos = writePos;
                  return blocks.flush(deflateStream, i);
                }
              }
            }

            blocks.window.setByte(writePos++, blocks.window.getByte(l3++));

            free--;
            // The source wraps to the start of the window the same way the destination does.
            if(l3 == blocks.end)
              l3 = 0;
            copyLeft--;
          }

          // Back to IC_START so the next code can use the fast path again.
          mode = IC_START;
          break;

        case IC_LIT: // write a literal byte
            // Same room-making steps as in IC_COPY; returning with mode IC_LIT keeps the literal
            // for the next call.
            if(free == 0) {
              if(writePos == blocks.end && blocks.readPos != 0) {
                writePos = 0;
                free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;
              }
              if(free == 0) {
                blocks.writePos = writePos;
                i = blocks.flush(deflateStream, i);
                writePos = blocks.writePos;
                free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;
                if(writePos == blocks.end && blocks.readPos != 0) {
                  writePos = 0;
                  free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;
                }
                if(free == 0) {
                  blocks.bitBuffer = bitBuffer;
                  blocks.bitCount = bitsHeld;
                  deflateStream.pendingIn = inLeft;
                  deflateStream.bytesRead += inPos - deflateStream.bufferPos;
                  deflateStream.bufferPos = inPos;
                  blocks.writePos = writePos;
                  return blocks.flush(deflateStream, i);
                }
            }
          }
          // A successful write resets i to 0 before the next state.
          i = 0;
          blocks.window.setByte(writePos++, (byte)literal);
          free--;
          mode = IC_START;
          break;

        case IC_WASH: // give back an unused input byte and flush the window
          // Eight or more held bits mean one whole input byte was read ahead, so it is handed back
          // to the stream.
          if(bitsHeld > 7) {
            bitsHeld -= 8;
            inLeft++;
            inPos--;
          }

          blocks.writePos = writePos;
          i = blocks.flush(deflateStream, i);
          writePos = blocks.writePos;

          if(blocks.readPos != blocks.writePos) { // output still pending
            blocks.bitBuffer = bitBuffer;
            blocks.bitCount = bitsHeld;
            deflateStream.pendingIn = inLeft;
            deflateStream.bytesRead += inPos - deflateStream.bufferPos;
            deflateStream.bufferPos = inPos;
            blocks.writePos = writePos;
            return blocks.flush(deflateStream, i);
          }
          // Falls through into IC_END once all output has been taken.
          mode = IC_END;

        case IC_END:
          // mode stays IC_END, so any later call returns the flush with 1 again without reading
          // input.
          blocks.bitBuffer = bitBuffer;
          blocks.bitCount = bitsHeld;
          deflateStream.pendingIn = inLeft;
          deflateStream.bytesRead += inPos - deflateStream.bufferPos;
          deflateStream.bufferPos = inPos;
          blocks.writePos = writePos;
          return blocks.flush(deflateStream, 1);

        case IC_BADCODE: // bad compressed data
          blocks.bitBuffer = bitBuffer;
          blocks.bitCount = bitsHeld;
          deflateStream.pendingIn = inLeft;

          deflateStream.bytesRead += inPos - deflateStream.bufferPos;
          deflateStream.bufferPos = inPos;
          blocks.writePos = writePos;
          return blocks.flush(deflateStream, -3);
        // Any unknown mode saves state and reports -2 without decoding.
        default:
          blocks.bitBuffer = bitBuffer;
          blocks.bitCount = bitsHeld;
          deflateStream.pendingIn = inLeft;

          deflateStream.bytesRead += inPos - deflateStream.bufferPos;
          deflateStream.bufferPos = inPos;
          blocks.writePos = writePos;

          return blocks.flush(deflateStream, -2);
        }
      }
  }

  /**
   * Decodes codes back to back from the given tables, checking window room and input only after
   * each whole code, and writes to the window without wrap checks; it relies on the caller having
   * ensured 258 free bytes and 10 input bytes. Returns 0 when either limit runs low, 1 at end of
   * block and -3 on an invalid code, each time with state saved to blocks and deflateStream.
   */
  static private int inflateFast(int lengthBits, int distBits, ArrayOp lengthTree, int tl_base, ArrayOp distTree, int td_base, InflateWindow blocks, DeflateStream deflateStream) {

    int inPos = deflateStream.bufferPos;
    int inLeft = deflateStream.pendingIn;

    int bitBuffer = blocks.bitBuffer;
    int bitsHeld = blocks.bitCount;

    int writePos = blocks.writePos;
    int free = writePos < blocks.readPos ? blocks.readPos - writePos - 1 : blocks.end - writePos;

    // First-level index masks are looked up once for the whole loop.
    final int i5 = inflate_mask[lengthBits];
    final int j5 = inflate_mask[distBits];
    int i3 = 0;

    do {
      // Tops the buffer up to at least 20 bits before each literal/length code; continue goes to
      // the always-true loop test, so this repeats until enough bits are held.
      if(bitsHeld < 20) {
        inLeft--;
        bitBuffer |= (deflateStream.buffer[inPos++] & 0xff) << bitsHeld;
        bitsHeld += 8;
        continue;
      }
      i3 = bitBuffer & i5;

      int j3;
      ArrayOp treeSrc = lengthTree;
      int treeIndex = tl_base;

      // A literal at the first level is written at once, skipping the sub-table loop.
      if((j3 = treeSrc.next((treeIndex + i3) * 3)) == 0) {
        bitBuffer >>= treeSrc.next((treeIndex + i3) * 3 + 1);
        bitsHeld -= treeSrc.next((treeIndex + i3) * 3 + 1);
        blocks.window.setByte(writePos++, (byte)treeSrc.next((treeIndex + i3) * 3 + 2));
        free--;
      } else {
        // Walks sub-table links until it reaches a literal, a length base, end of block or an
        // invalid entry.
        do {
          bitBuffer >>= treeSrc.next((treeIndex + i3) * 3 + 1);
          bitsHeld -= treeSrc.next((treeIndex + i3) * 3 + 1);
          if((j3 & 0x10) != 0) {
            j3 &= 0xf;

            // n2 is the copy length: base plus extra bits.
            int n2 = treeSrc.next((treeIndex + i3) * 3 + 2) + (bitBuffer & inflate_mask[j3]);

            bitBuffer >>= j3;
            bitsHeld -= j3;

            // At least 15 bits are held before the distance code is looked up.
            while(bitsHeld < 15) {
              inLeft--;
              bitBuffer |= (deflateStream.buffer[inPos++] & 0xff) << bitsHeld;
              bitsHeld += 8;
            }

            i3 = bitBuffer & j5;
            ArrayOp treeSrc1 = distTree;
            int treeIndex1 = td_base;

            j3 = treeSrc1.next((treeIndex1 + i3) * 3);

            for(;;) {
              bitBuffer >>= treeSrc1.next((treeIndex1 + i3) * 3 + 1);
              bitsHeld -= treeSrc1.next((treeIndex1 + i3) * 3 + 1);

              if((j3 & 0x10) != 0) {
                j3 &= 0xf;

                for(; bitsHeld < j3; bitsHeld += 8) {
                  inLeft--;
                  bitBuffer |= (deflateStream.buffer[inPos++] & 0xff) << bitsHeld;
                }

                // k2 is the copy distance: base plus extra bits.
                int k2 = treeSrc1.next((treeIndex1 + i3) * 3 + 2) + (bitBuffer & inflate_mask[j3]);
                bitBuffer >>= j3;
                bitsHeld -= j3;

                // free is charged for the whole copy before any bytes move.
                free -= n2;
                int i6;
                // When the source does not wrap, the first two bytes are copied byte by byte if
                // the distance is 1, so the repeated byte is read after it is written, and as a
                // block otherwise; the rest is copied below.
                if(writePos >= k2) {
                  i6 = writePos - k2;
                  if(writePos - i6 > 0 && 2 > (writePos - i6)) {
                    blocks.window.setByte(writePos++, blocks.window.getByte(i6++));
                    n2--;
                    blocks.window.setByte(writePos++, blocks.window.getByte(i6++));
                    n2--;
                  } else {
                    BlockCopy.copyBlocks(blocks.window, i6, blocks.window, writePos, 2);
                    writePos += 2;
                    i6 += 2;
                    n2 -= 2;
                  }
                } else {
                  // The source wraps: i6 is moved to its position near the window end, and i3
                  // becomes the number of bytes before end.
                  i6 = writePos - k2;
                  do {
                    i6 += blocks.end;
                  } while(i6 < 0);
                  i3 = blocks.end - i6;

                  // A copy longer than the bytes before end copies that tail first and continues
                  // from 0. Example: end 100, writePos 5, distance 10 and length 8 give i6 95 and
                  // i3 5, so bytes 95 to 99 go to 5 to 9, then 3 bytes from 0 go to 10.
                  if(n2 > i3) {
                    n2 -= i3;
                    if(writePos - i6 > 0 && i3 > (writePos - i6)) {
                      do {
                        blocks.window.setByte(writePos++, blocks.window.getByte(i6++));
                      } while(--i3 != 0);
                    } else {
                      BlockCopy.copyBlocks(blocks.window, i6, blocks.window, writePos, i3);
                      writePos += i3;
                    }
                    i6 = 0;
                  }
                }
                // A positive distance smaller than the remaining count means source and
                // destination overlap, so bytes are copied one at a time to repeat the pattern;
                // otherwise a block copy is used.
                if(writePos - i6 > 0 && n2 > (writePos - i6)) {
                  do {
                    blocks.window.setByte(writePos++, blocks.window.getByte(i6++));
                  } while(--n2 != 0);
                } else {
                  BlockCopy.copyBlocks(blocks.window, i6, blocks.window, writePos, n2);
                  writePos += n2;
                }
                break;
              }
              // A distance sub-table link: the new index adds the entry's offset and the next j3
              // bits, and the loop drops that entry's bits at the top.
              if((j3 & 64) == 0) {
                i3 = i3 + treeSrc1.next((treeIndex1 + i3) * 3 + 2)
                     + (bitBuffer & inflate_mask[j3]);
                j3 = treeSrc1.next((treeIndex1 + i3) * 3);
              } else {
                deflateStream.name = "invalid distance code";

                // c is the whole bytes still in the bit buffer, capped at the bytes this call has
                // consumed, and they are given back to the input. Example: 21 bits held and 5
                // bytes consumed give c 2, leaving 5 bits.
                int c = deflateStream.pendingIn - inLeft;
                c = bitsHeld >> 3 < c ? bitsHeld >> 3 : c;
                inLeft += c;
                inPos -= c;
                bitsHeld -= c << 3;

                blocks.bitBuffer = bitBuffer;
                blocks.bitCount = bitsHeld;
                deflateStream.pendingIn = inLeft;
                deflateStream.bytesRead += inPos - deflateStream.bufferPos;
                deflateStream.bufferPos = inPos;
                blocks.writePos = writePos;

                return -3;
              }
            }
            // Leaves the sub-table loop once the length and distance copy is done.
            break;
          }
          // A length sub-table link; if it resolves to a literal, the byte is written and the loop
          // ends.
          if((j3 & 64) == 0) {
            i3 = i3 + treeSrc.next((treeIndex + i3) * 3 + 2)
                 + (bitBuffer & inflate_mask[j3]);
            if((j3 = treeSrc.next((treeIndex + i3) * 3)) == 0) {
              bitBuffer >>= treeSrc.next((treeIndex + i3) * 3 + 1);
              bitsHeld -= treeSrc.next((treeIndex + i3) * 3 + 1);
              blocks.window.setByte(writePos++, (byte)treeSrc.next((treeIndex + i3) * 3 + 2));
              free--;
              break;
            }
          } else if((j3 & 32) != 0) {
            int c = deflateStream.pendingIn - inLeft;
            c = bitsHeld >> 3 < c ? bitsHeld >> 3 : c;
            inLeft += c;
            inPos -= c;
            bitsHeld -= c << 3;

            blocks.bitBuffer = bitBuffer;
            blocks.bitCount = bitsHeld;
            deflateStream.pendingIn = inLeft;
            deflateStream.bytesRead += inPos - deflateStream.bufferPos;
            deflateStream.bufferPos = inPos;
            blocks.writePos = writePos;

            return 1;
          } else {
            deflateStream.name = "invalid literal/length code";

            int c = deflateStream.pendingIn - inLeft;
            c = bitsHeld >> 3 < c ? bitsHeld >> 3 : c;
            inLeft += c;
            inPos -= c;
            bitsHeld -= c << 3;

            blocks.bitBuffer = bitBuffer;
            blocks.bitCount = bitsHeld;
            deflateStream.pendingIn = inLeft;
            deflateStream.bytesRead += inPos - deflateStream.bufferPos;
            deflateStream.bufferPos = inPos;
            blocks.writePos = writePos;

            return -3;
          }
        } while(true);
      }
      // The two limits are checked only here, after a whole code, matching the caller's entry
      // test.
      if(free < 258 || inLeft < 10) {
        int c = deflateStream.pendingIn - inLeft;
        c = bitsHeld >> 3 < c ? bitsHeld >> 3 : c;
        inLeft += c;
        inPos -= c;
        bitsHeld -= c << 3;

        blocks.bitBuffer = bitBuffer;
        blocks.bitCount = bitsHeld;
        deflateStream.pendingIn = inLeft;
        deflateStream.bytesRead += inPos - deflateStream.bufferPos;
        deflateStream.bufferPos = inPos;
        blocks.writePos = writePos;

        return 0;
      }
    } while(true);
  }

  /**
   * Repeats the static initializer's work, including rebuilding inflate_mask.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("x");
    inflate_mask = new int[] {
      0x00000000, 0x00000001, 0x00000003, 0x00000007, 0x0000000f,
      0x0000001f, 0x0000003f, 0x0000007f, 0x000000ff, 0x000001ff,
      0x000003ff, 0x000007ff, 0x00000fff, 0x00001fff, 0x00003fff,
      0x00007fff, 0x0000ffff
    };
  }

  public static void staticSuperCleaningRoutine() {}

 public int mode; // current decoding state
 public int copyLeft; // bytes left to copy
 public ArrayOp currentTree; // table used in IC_LEN or IC_DIST
 public int dist = 0; // index into currentTree
 public int needBits; // bits needed to index currentTree
 public int literal; // byte to write in IC_LIT
 public int bitCount; // extra bits to read for a length or distance
 public int copyDistance; // distance back to copy from
 public byte lengthBits, distBits; // bits in lengthTree[] and distTree[] lookup tables
 public ArrayOp lengthTree; // literal/length code table
 public int lengthStart; // start index in lengthTree[]
 public ArrayOp distTree; // distance code table
 public int distStart; // start index in distTree[]
}
